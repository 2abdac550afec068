/*
 * Stand-in for the encrypted statistics (CSCC) servers, which the APM reports travel over. The key
 * server (/v1/cscc/gen) reads the device id and random key the app sent RSA-encrypted under the
 * public key of the app's default config (crypt.primary.config, the pair of PRIVATE_KEY below),
 * opens a session and answers its data AES-encrypted under that random key. The post server
 * (/v1/cscc/post) finds the session by its cookie, decrypts the body under the session's dynamic
 * key, inflates it and keeps each record it was sent: its header fields and its JSON text.
 */
package stubserver.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;

import javax.crypto.Cipher;

public final class CsccHandler implements HttpHandler {

    public static final String GEN_PATH = "/v1/cscc/gen";
    public static final String POST_PATH = "/v1/cscc/post";

    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBANhbqfacdhy/SEXP3+f0tRJhOfOyQ1hEhdPPu1X0erj20ODvVCEs0sEJgbAsOP6CamsHzmwWQ9Zcx1Y6gqmIUz4WlHkditfa5zsAYVEGYCMhv3Yi+3e01iDj74FY9iPKKV+sKkfxW2kK1xofNXMT4xTSYrWhwpn6NCYoD4dAQKRNAgMBAAECgYAk17chn5MdYhVUjgl63ljXQGc18G03YrPHVeB4yqD7TkxTgW26GH/rD0teTKmH7X1hrHqiPUhgAHyRWnVVmTlTUSpNXr++l0yVPTX/FnzUfmSOP659o6M/7pOLeCqtdxXoy0OqjLMIje6pbLN6/15RQQtjWaGNN+UVNE6zpLYFAQJBAO+9cqTUX7XQtj2955QscFmLqooxL7eY7111rcXscID+jbXQfWG0I33zQmMZk4rvFsF53yWbOTQNKuorxDwNWJUCQQDnCD2ATY+oCwlmEuOQBk1owHFlHUpTeDPee25fsmcWcL2/vsX3BsLeBUG6WEF3H0mBHNrGLjHC+tJJXIOgVNbZAkBkBtdejn2gjoR7HlERMbluoyd0oTEXmWfFxuPKQOxv5cWapnKp4U8treF1F6bHwRntf7vrJOipHxVYvwoRREBBAkEAuJgw668NNWt8Gv7ErHMcrrH06KG6nW7RotZknjnhfGCge/BmJLZWRSdWGRojVJa/GFaBxw9p2yylkNBGq3ieIQJAKrKNXNqkAsgRjditezzJwGkAve0v+9hlkoU058n2BhvfOdkEzkAca94MoNcznF8gUqNHFeaYkakeVYr0Rc6WYw==";

    /** One record as the server received it. */
    public static final class Record {
        public final int configId;
        public final String json;

        Record(int configId, String json) {
            this.configId = configId;
            this.json = json;
        }
    }

    private final Map<String, String> sessionKeys = new HashMap<String, String>();
    private final List<Record> records = new ArrayList<Record>();

    public List<Record> getRecords() {
        synchronized (records) {
            return Collections.unmodifiableList(new ArrayList<Record>(records));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = NetworkHandlers.parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = NetworkHandlers.readAll(exchange.getRequestBody());
        String answer;
        try {
            answer = exchange.getRequestURI().getPath().startsWith(GEN_PATH) ? gen(params) : post(params, body);
        } catch (Exception e) {
            answer = "{\"status\":0,\"errcode\":1299}";
        }
        NetworkHandlers.answer(exchange, 200, "application/json", answer.getBytes("UTF-8"));
    }

    private String gen(Map<String, String> params) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        rsa.init(Cipher.DECRYPT_MODE, key);
        String raw = new String(rsa.doFinal(Base64.getMimeDecoder().decode(decoded(params.get("s")))), "UTF-8");
        String deviceId = raw.substring(0, raw.indexOf('\t'));
        String randomKey = raw.substring(raw.indexOf('\t') + 1);
        long clientTime = Long.parseLong(params.get("_t"));
        String serverStr = Long.toHexString(Double.doubleToLongBits(Math.random()));
        String cookie;
        synchronized (sessionKeys) {
            cookie = "session" + (sessionKeys.size() + 1);
            sessionKeys.put(cookie, md5Hex(deviceId + clientTime + randomKey + serverStr));
        }
        String data = "{\"clienttime\":" + clientTime + ",\"servertime\":" + System.currentTimeMillis() / 1000
                + ",\"serverstr\":\"" + serverStr + "\",\"cookie\":\"" + cookie + "\"}";
        byte[] sealed = MachineTokenHandler.cipher(Cipher.ENCRYPT_MODE, randomKey).doFinal(data.getBytes("UTF-8"));
        return "{\"status\":1,\"errcode\":0,\"data\":\"" + Base64.getEncoder().encodeToString(sealed) + "\"}";
    }

    private String post(Map<String, String> params, byte[] body) throws Exception {
        String dynamicKey;
        synchronized (sessionKeys) {
            dynamicKey = sessionKeys.get(decoded(params.get("cookie")));
        }
        if (dynamicKey == null) {
            return "{\"status\":0,\"errcode\":1203}";
        }
        byte[] plain = MachineTokenHandler.cipher(Cipher.DECRYPT_MODE, dynamicKey).doFinal(body);
        if (Integer.parseInt(params.get("length")) > 0) {
            Inflater inflater = new Inflater();
            inflater.setInput(plain);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!inflater.finished()) {
                out.write(buf, 0, inflater.inflate(buf));
            }
            inflater.end();
            plain = out.toByteArray();
        }
        String line = new String(plain, "UTF-8");
        int split = line.indexOf("\r\n");
        String[] header = line.substring(0, split).split("\t");
        synchronized (records) {
            records.add(new Record(Integer.parseInt(header[1]), line.substring(split + 2)));
        }
        return "{\"status\":1,\"errcode\":0}";
    }

    /** The app's signer URL-encodes text values once before the query's own encoding. */
    private static String decoded(String value) throws Exception {
        return java.net.URLDecoder.decode(value, "UTF-8");
    }

    private static String md5Hex(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}

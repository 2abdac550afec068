/*
 * Stand-in for the device token server: reads the request's encrypted part ("p", AES under the
 * parameter key it shares with the app's default config), and answers a token derived from the
 * device id, encrypted under the request's own key, as the app's CipherUtil decrypts it.
 */
package stubserver.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class MachineTokenHandler implements HttpHandler {

    /** The parameter key (config "encrypt") this server shares with the app. */
    static final String PARAM_KEY = "device-token-param-key";

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static Cipher cipher(int mode, String key) throws Exception {
        byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"));
        return c;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String request = new String(NetworkHandlers.readAll(exchange.getRequestBody()), "UTF-8");
        String answer;
        try {
            String p = field(request, "p").replace("\\/", "/");
            String inner = new String(cipher(Cipher.DECRYPT_MODE, PARAM_KEY).doFinal(Base64.getDecoder().decode(p)),
                    "UTF-8");
            String mid = field(inner, "mid");
            String key = field(inner, "key");
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(("token:" + mid).getBytes("UTF-8"));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b & 0xff));
            }
            String sealed = Base64.getEncoder().encodeToString(
                    cipher(Cipher.ENCRYPT_MODE, key).doFinal(token.toString().getBytes("UTF-8")));
            answer = "{\"status\":1,\"error_code\":0,\"data\":{\"mid_token\":\"" + sealed + "\"}}";
        } catch (Exception e) {
            answer = "{\"status\":0,\"error_code\":20001}";
        }
        NetworkHandlers.answer(exchange, 200, "application/json", answer.getBytes("UTF-8"));
    }
}

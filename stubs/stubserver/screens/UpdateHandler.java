/*
 * Stand-in for the update server: holds the newest APK it offers (version code, notes, partner,
 * force and silence flags and the APK bytes). The check (GET .../update/check?version=N) answers
 * with that version and the APK's size when it is newer than the client's N, else with no data;
 * GET .../update/apk/<name> serves the APK bytes.
 */
package stubserver.screens;

import stubserver.network.NetworkHandlers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpdateHandler implements HttpHandler {

    private int versionCode;
    private String content = "";
    private String partner = "";
    private boolean force;
    private boolean silence;
    private byte[] apk;
    private int checks;
    private final List<Map<String, String>> checkQueries = new ArrayList<Map<String, String>>();
    private int downloads;

    /**
     * Offers versionCode as the newest APK (no newer one when it's 0); the APK is a zip built
     * from the notes.
     */
    public synchronized void offer(int versionCode, String content, boolean force, String partner) {
        offer(versionCode, content, force, partner, false);
    }

    /** As offer, and silence asks the app to download the APK before it shows the update. */
    public synchronized void offer(int versionCode, String content, boolean force, String partner, boolean silence) {
        this.silence = silence;
        this.versionCode = versionCode;
        this.content = content;
        this.force = force;
        this.partner = partner;
        this.apk = buildApk(versionCode, content);
    }

    public synchronized int getCheckCount() {
        return checks;
    }

    /** The query parameters of each check, oldest first. */
    public synchronized List<Map<String, String>> getCheckQueries() {
        return new ArrayList<Map<String, String>>(checkQueries);
    }

    public synchronized int getDownloadCount() {
        return downloads;
    }

    public synchronized byte[] getApk() {
        return apk;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        NetworkHandlers.readAll(exchange.getRequestBody());
        if (path.contains("/apk/")) {
            byte[] body;
            synchronized (this) {
                downloads++;
                body = apk;
            }
            if (body == null) {
                NetworkHandlers.answer(exchange, 404, "text/plain", new byte[0]);
            } else {
                NetworkHandlers.answer(exchange, 200, "application/vnd.android.package-archive", body);
            }
            return;
        }
        Map<String, String> query = NetworkHandlers.parseForm(exchange.getRequestURI().getRawQuery());
        String host = exchange.getRequestHeaders().getFirst("Host");
        String answer;
        synchronized (this) {
            checks++;
            checkQueries.add(query);
            int clientVersion;
            try {
                clientVersion = Integer.parseInt(query.get("version"));
            } catch (RuntimeException e) {
                clientVersion = -1;
            }
            if (clientVersion < 0) {
                answer = "{\"status\":0,\"errcode\":1,\"error\":\"missing version\"}";
            } else if (versionCode > clientVersion) {
                String url = "http://" + (host != null ? host : "update.service.example")
                        + ScreensHandlers.UPDATE_PATH + "/apk/shiqu-" + versionCode + ".apk";
                answer = "{\"status\":1,\"errcode\":0,\"error\":\"\",\"data\":{\"isforce\":" + (force ? 1 : 0)
                        + ",\"version\":" + versionCode + ",\"content\":" + ScreensHandlers.quote(content)
                        + ",\"url\":" + ScreensHandlers.quote(url) + ",\"size\":" + apk.length + ",\"partner\":" + ScreensHandlers.quote(partner)
                        + ",\"isgray\":0,\"silence\":" + silence + ",\"alert_mode\":0,\"title\":\"\",\"interval\":0}}";
            } else {
                answer = "{\"status\":1,\"errcode\":0,\"error\":\"\",\"data\":null}";
            }
        }
        NetworkHandlers.answer(exchange, 200, "application/json", answer.getBytes("UTF-8"));
    }

    private static byte[] buildApk(int versionCode, String content) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("assets/release.txt"));
            zip.write(("version " + versionCode + "\n" + content).getBytes("UTF-8"));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

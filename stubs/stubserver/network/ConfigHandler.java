/*
 * Stand-in for the config server: holds the newest config profile and its id (sinceid), and
 * answers the config check with them, the profile in the hex form the client decodes.
 */
package stubserver.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

public final class ConfigHandler implements HttpHandler {

    private int sinceId = 1;
    private String profile = "{\"statistics.percent\":\"100\",\"apm.sample.percent\":\"100\"}";
    private int requests;

    /** Replaces the profile the server offers; a newer one needs a larger sinceId. */
    public synchronized void setProfile(int sinceId, String profileJson) {
        this.sinceId = sinceId;
        this.profile = profileJson;
    }

    public synchronized int getRequestCount() {
        return requests;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = NetworkHandlers.parseForm(exchange.getRequestURI().getRawQuery());
        String body;
        synchronized (this) {
            requests++;
            if (!query.containsKey("plat") || !query.containsKey("sign")) {
                body = "{\"status\":\"0\",\"error\":\"missing plat or sign\"}";
            } else {
                StringBuilder hex = new StringBuilder();
                for (byte b : profile.getBytes("UTF-8")) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                body = "{\"status\":\"1\",\"data\":{\"sinceid\":" + sinceId + ",\"profile\":\"" + hex + "\"}}";
            }
        }
        NetworkHandlers.answer(exchange, 200, "application/json", body.getBytes("UTF-8"));
    }
}

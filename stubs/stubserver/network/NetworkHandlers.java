/*
 * Stand-in for the config server, the region check server, the statistics servers (plain and
 * encrypted) and the device token server: registers their endpoints on the local stand-in server. Paths are those of the
 * URLs in the program's default config (src/main/assets/config_network.json).
 */
package stubserver.network;

import com.sun.net.httpserver.HttpExchange;

import stubserver.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NetworkHandlers {

    public static final String CONFIG_PATH = "/v1/get_config";
    public static final String CHINA_IP_PATH = "/v1/check_china_ip";
    public static final String STAT_PATH = "/v1/stat/";
    public static final String MACHINE_TOKEN_PATH = "/v1/machine_token";

    public static final ConfigHandler CONFIG = new ConfigHandler();
    public static final RegionHandler REGION = new RegionHandler();
    public static final StatisticsHandler STATISTICS = new StatisticsHandler();
    public static final CsccHandler CSCC = new CsccHandler();

    private NetworkHandlers() {
    }

    public static void install(StubServer server) {
        server.register(CONFIG_PATH, CONFIG);
        server.register(CHINA_IP_PATH, REGION);
        server.register(STAT_PATH, STATISTICS);
        server.register(MACHINE_TOKEN_PATH, new MachineTokenHandler());
        server.register(CsccHandler.GEN_PATH, CSCC);
        server.register(CsccHandler.POST_PATH, CSCC);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** "a=1&b=2" -> {a=1, b=2}, decoded. */
    public static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    public static void answer(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

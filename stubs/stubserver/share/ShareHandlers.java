/*
 * Stand-in for the share servers: the short-link service. A song's long share URL (hash given) gets
 * a short link when the catalogue holds that song, and status 0 (the song can't be shared) when not;
 * a URL without a hash always gets one. Each long URL keeps its short link (links).
 */
package stubserver.share;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import stubserver.StubServer;
import stubserver.identify.IdentifyCatalogue;
import stubserver.network.NetworkHandlers;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ShareHandlers implements HttpHandler {

    public static final String LINK_PATH = "/share/shortlink";
    public static final String SHORT_LINK_BASE = "http://s.musicapp.example/s/";

    /** Long URL -> short link, in the order they were made. */
    public static final Map<String, String> links = new LinkedHashMap<String, String>();

    public static void install(StubServer server) {
        server.register(LINK_PATH, new ShareHandlers());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = NetworkHandlers.parseForm(exchange.getRequestURI().getRawQuery());
        String url = query.get("url") == null ? "" : URLDecoder.decode(query.get("url"), "UTF-8");
        String hash = query.get("hash");
        String body;
        if (url.isEmpty() || (hash != null && !hash.isEmpty() && IdentifyCatalogue.get().findByHash(hash) == null)) {
            body = "{\"status\":\"0\",\"data\":\"\"}";
        } else {
            String link;
            synchronized (links) {
                link = links.get(url);
                if (link == null) {
                    link = SHORT_LINK_BASE + Integer.toString(links.size() + 1, 36) + Integer.toHexString(url.hashCode() & 0xfff);
                    links.put(url, link);
                }
            }
            body = "{\"status\":\"1\",\"data\":\"" + link + "\"}";
        }
        NetworkHandlers.answer(exchange, 200, "application/json", body.getBytes("UTF-8"));
    }
}

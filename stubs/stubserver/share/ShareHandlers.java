/*
 * Stand-in for the share servers. The short-link service: a song's long share URL (hash= in it) gets
 * a short link when the catalogue holds that song, and status 0 (the song can't be shared) when not;
 * a URL without a hash always gets one. Each long URL keeps its short link (links). The file-info
 * service: a file name that holds a catalogue song's title answers that song's hash, name, singer
 * and duration; any other answers status 0. The Weibo status API: a post with an access token is
 * kept (posts) and answered with its id; one without answers 401.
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
    public static final String FILE_INFO_PATH = "/share/fileinfo";
    public static final String WEIBO_STATUS_PATH = "/2/statuses/share";
    /** The Weibo posts received: their form fields. */
    public static final java.util.List<Map<String, String>> posts = new java.util.ArrayList<Map<String, String>>();
    public static final String SHORT_LINK_BASE = "http://s.musicapp.example/s/";

    /** Long URL -> short link, in the order they were made. */
    public static final Map<String, String> links = new LinkedHashMap<String, String>();

    public static void install(StubServer server) {
        server.register(LINK_PATH, new ShareHandlers());
        CountersignHandler countersign = new CountersignHandler();
        server.register(CountersignHandler.CREATE_PATH, countersign);
        server.register(CountersignHandler.LIST_PATH, countersign);
        server.register(CountersignHandler.COMMAND_PATH, countersign);
        server.register(WEIBO_STATUS_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = NetworkHandlers.parseForm(
                        new String(NetworkHandlers.readAll(exchange.getRequestBody()), "UTF-8"));
                String token = form.get("access_token");
                if (token == null || token.isEmpty()) {
                    NetworkHandlers.answer(exchange, 401, "application/json", "{\"error\":\"invalid_access_token\"}".getBytes("UTF-8"));
                    return;
                }
                int id;
                synchronized (posts) {
                    posts.add(form);
                    id = posts.size();
                }
                NetworkHandlers.answer(exchange, 200, "application/json", ("{\"id\":" + id + "}").getBytes("UTF-8"));
            }
        });
        server.register(FILE_INFO_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = NetworkHandlers.parseForm(exchange.getRequestURI().getRawQuery());
                String name = query.get("filename") == null ? "" : query.get("filename");
                String body = "{\"status\":0}";
                for (IdentifyCatalogue.Song song : IdentifyCatalogue.get().songs()) {
                    if (!name.isEmpty() && name.contains(song.title)) {
                        body = "{\"status\":1,\"data\":{\"hash\":\"" + song.hash + "\",\"filename\":\"" + song.singer
                                + " - " + song.title + "\",\"singername\":\"" + song.singer + "\",\"duration\":"
                                + song.durationSeconds() * 1000 + "}}";
                        break;
                    }
                }
                NetworkHandlers.answer(exchange, 200, "application/json", body.getBytes("UTF-8"));
            }
        });
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = NetworkHandlers.parseForm(exchange.getRequestURI().getRawQuery());
        String url = query.get("url") == null ? "" : URLDecoder.decode(query.get("url"), "UTF-8");
        java.util.regex.Matcher inUrl = java.util.regex.Pattern.compile("[?&]hash=([^&]*)").matcher(url);
        String hash = inUrl.find() ? inUrl.group(1) : null;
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

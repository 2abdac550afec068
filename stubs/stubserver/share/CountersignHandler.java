/*
 * Stand-in for the share-code (countersign) server. A song's share code is made for a hash the
 * catalogue holds (status 0 for any other), a playlist's for the tracks it is sent, and a link's for
 * the link; each code is kept (codes) with what it stands for, and decoding a kept code answers that
 * song or list, an unknown code error 2.
 */
package stubserver.share;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.identify.IdentifyCatalogue;
import stubserver.network.NetworkHandlers;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CountersignHandler implements HttpHandler {

    public static final String CREATE_PATH = "/countersign/create";
    public static final String LIST_PATH = "/countersign/list";
    public static final String COMMAND_PATH = "/countersign/command";

    /** Share code -> the "data" its decoding answers. */
    public static final Map<String, JSONObject> codes = new LinkedHashMap<String, JSONObject>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        try {
            if (path.startsWith(CREATE_PATH)) {
                body = create(NetworkHandlers.parseForm(exchange.getRequestURI().getRawQuery()));
            } else {
                JSONObject request = new JSONObject(new String(NetworkHandlers.readAll(exchange.getRequestBody()), "UTF-8"));
                body = path.startsWith(LIST_PATH) ? createForList(request) : decode(request.optString("data"));
            }
        } catch (JSONException e) {
            body = "{\"status\":0,\"err_code\":1,\"data\":\"bad request\"}";
        }
        NetworkHandlers.answer(exchange, 200, "application/json", body.getBytes("UTF-8"));
    }

    private String create(Map<String, String> query) throws JSONException {
        JSONObject info = new JSONObject().put("username", "").put("img_size", "").put("id", 0).put("userid", 0)
                .put("collect_type", 0).put("count", 1);
        JSONArray list = new JSONArray();
        if ("1".equals(query.get("cmid"))) {
            IdentifyCatalogue.Song song = IdentifyCatalogue.get().findByHash(query.get("hash"));
            if (song == null) {
                return "{\"status\":0,\"err_code\":1,\"data\":\"song not found\"}";
            }
            info.put("type", 1).put("name", song.singer + " - " + song.title).put("hash", song.hash);
            list.put(new JSONObject().put("hash", song.hash).put("filename", song.singer + " - " + song.title)
                    .put("duration", song.durationSeconds() * 1000L));
        } else {
            info.put("type", 2).put("name", query.get("url") == null ? "" : query.get("url"));
        }
        return "{\"status\":1,\"data\":\"" + keep(new JSONObject().put("info", info).put("list", list)) + "\",\"img_size\":\"150\"}";
    }

    private String createForList(JSONObject request) throws JSONException {
        JSONObject sent = request.optJSONObject("info");
        JSONArray tracks = request.optJSONArray("data");
        JSONArray list = tracks == null ? new JSONArray() : tracks;
        JSONObject info = new JSONObject().put("type", 2).put("name", sent == null ? "" : sent.optString("name"))
                .put("username", sent == null ? "" : sent.optString("username")).put("img_size", "")
                .put("id", 0).put("userid", 0).put("collect_type", 0).put("count", list.length());
        return "{\"status\":1,\"data\":\"" + keep(new JSONObject().put("info", info).put("list", list)) + "\",\"img_size\":\"150\"}";
    }

    private String decode(String code) throws JSONException {
        JSONObject data;
        synchronized (codes) {
            data = codes.get(code);
        }
        if (data == null) {
            return "{\"status\":0,\"err_code\":2,\"data\":\"no such code\"}";
        }
        return new JSONObject().put("status", 1).put("data", data).toString();
    }

    private static String keep(JSONObject data) {
        synchronized (codes) {
            String code = "识曲" + (1000 + codes.size());
            codes.put(code, data);
            return code;
        }
    }

}

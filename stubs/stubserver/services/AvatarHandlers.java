/*
 * Stand-in for the singer avatar server that the avatar search (AvatarSearchRequest, config key
 * avatar.search) and the portrait downloads (AvatarUrlUtil's 720 URLs) ask: it knows the singers of
 * the identify catalogue, answers a search by song hash, file name, singer name or singer id with
 * that singer's id, name and portrait names, and serves each portrait and small avatar as a JPEG (one
 * solid colour per singer).
 */
package stubserver.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer;
import stubserver.identify.IdentifyCatalogue;
import stubserver.network.NetworkHandlers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public final class AvatarHandlers {

    /** Path of the config key avatar.search. */
    public static final String SEARCH_PATH = "/v1/avatar/search";
    /** Path of the portrait URLs (AvatarUrlUtil.buildAvatarUrl, 720 size). */
    public static final String PORTRAIT_PATH = "/v2/mobile_portrait/";
    /** Path of the small avatars (sizable_avatar, "{size}" filled in): /v2/singer/SIZE/ID.jpg. */
    public static final String SMALL_PATH = "/v2/singer/";
    /** Singer ids count from here, in the catalogue's order. */
    public static final int FIRST_AUTHOR_ID = 1001;

    private static final Color[] COLOURS = {new Color(0xC0392B), new Color(0x2471A3), new Color(0x1E8449),
            new Color(0xB9770E), new Color(0x7D3C98)};

    private AvatarHandlers() {
    }

    public static void install(StubServer server) {
        server.register(SEARCH_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject answer = new JSONObject();
                try {
                    JSONObject body = new JSONObject(new String(NetworkHandlers.readAll(exchange.getRequestBody()), "UTF-8"));
                    JSONArray query = body.optJSONArray("data");
                    JSONArray data = new JSONArray();
                    for (int i = 0; query != null && i < query.length(); i++) {
                        int id = find(query.getJSONObject(i));
                        JSONArray authors = new JSONArray();
                        if (id > 0) {
                            authors.put(author(id));
                        }
                        data.put(new JSONObject().put("album", new JSONArray()).put("author", authors));
                    }
                    boolean found = false;
                    for (int i = 0; i < data.length(); i++) {
                        found |= data.getJSONObject(i).getJSONArray("author").length() > 0;
                    }
                    answer.put("status", found ? 1 : 0).put("data", data);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                NetworkHandlers.answer(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
            }
        });
        server.register(PORTRAIT_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring(PORTRAIT_PATH.length());
                int id = idOfPortrait(name);
                if (id <= 0) {
                    NetworkHandlers.answer(exchange, 404, "text/plain", "no such portrait".getBytes("UTF-8"));
                    return;
                }
                NetworkHandlers.answer(exchange, 200, "image/jpeg", portrait(id));
            }
        });
        server.register(SMALL_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String file = path.substring(path.lastIndexOf('/') + 1);
                int id = 0;
                try {
                    id = file.endsWith(".jpg") ? Integer.parseInt(file.substring(0, file.length() - 4)) : 0;
                } catch (NumberFormatException e) {
                    id = 0;
                }
                if (id < FIRST_AUTHOR_ID || id >= FIRST_AUTHOR_ID + singers().size()) {
                    NetworkHandlers.answer(exchange, 404, "text/plain", "no such avatar".getBytes("UTF-8"));
                    return;
                }
                NetworkHandlers.answer(exchange, 200, "image/jpeg", portrait(id));
            }
        });
    }

    /** The catalogue's singers, each once, in order; a singer's id is FIRST_AUTHOR_ID + index. */
    public static List<String> singers() {
        List<String> singers = new ArrayList<String>();
        for (IdentifyCatalogue.Song song : IdentifyCatalogue.get().songs()) {
            if (!singers.contains(song.singer)) {
                singers.add(song.singer);
            }
        }
        return singers;
    }

    public static int authorIdOf(String singer) {
        int index = singers().indexOf(singer);
        return index < 0 ? 0 : FIRST_AUTHOR_ID + index;
    }

    /** The singer asked for: by id, name, song hash or "singer - title" file name; 0 when unknown. */
    private static int find(JSONObject q) {
        List<String> singers = singers();
        int id = q.optInt("author_id", 0);
        if (id >= FIRST_AUTHOR_ID && id < FIRST_AUTHOR_ID + singers.size()) {
            return id;
        }
        if (q.has("author_name")) {
            return authorIdOf(q.optString("author_name"));
        }
        IdentifyCatalogue.Song song = IdentifyCatalogue.get().findByHash(q.optString("hash", ""));
        if (song != null) {
            return authorIdOf(song.singer);
        }
        String fileName = q.optString("filename", "");
        int dash = fileName.indexOf(" - ");
        return dash > 0 ? authorIdOf(fileName.substring(0, dash).trim()) : 0;
    }

    private static JSONObject author(int id) throws Exception {
        String name = singers().get(id - FIRST_AUTHOR_ID);
        JSONArray portraits = new JSONArray().put(new JSONObject().put("sizable_portrait", "portrait/" + portraitName(id)));
        return new JSONObject().put("author_id", id).put("author_name", name)
                .put("sizable_avatar", "http://images.example/v2/singer/{size}/" + id + ".jpg")
                .put("imgs", new JSONObject().put("4", portraits));
    }

    private static String portraitName(int id) {
        return "singer" + id;
    }

    /** "singer1001_720x1280.jpg" gives 1001; anything else 0. */
    private static int idOfPortrait(String file) {
        if (!file.startsWith("singer") || !file.endsWith("_720x1280.jpg")) {
            return 0;
        }
        try {
            int id = Integer.parseInt(file.substring("singer".length(), file.length() - "_720x1280.jpg".length()));
            return id >= FIRST_AUTHOR_ID && id < FIRST_AUTHOR_ID + singers().size() ? id : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The singer's portrait: a 72 x 128 JPEG of the singer's colour. */
    public static byte[] portrait(int id) throws IOException {
        BufferedImage image = new BufferedImage(72, 128, BufferedImage.TYPE_INT_RGB);
        int rgb = COLOURS[(id - FIRST_AUTHOR_ID) % COLOURS.length].getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}

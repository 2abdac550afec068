/*
 * Stand-in for the recognition server and the lyric server: registers their endpoints on the
 * local stand-in server. Paths are those of the program's URLs (FingerprintSession,
 * StopRequestSender, LyricFileDownloader).
 */
package stubserver.identify;

import stubserver.network.NetworkHandlers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import stubserver.StubServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class IdentifyHandlers {

	public static final String SONG_PATH = "/v2/music_trackid_second";
	public static final String HUM_PATH = "/v2/humming_trackid_second";
	public static final String PCM_PATH = "/v2/PostPCM_second";
	public static final String HUM_PCM_PATH = "/v2/humming_PostPCM_second";
	public static final String STOP_PATH = "/v2/StopRequest_second";
	public static final String HUM_STOP_PATH = "/v2/humming_StopRequest_second";
	/** LyricFileDownloader.SEARCH_URL */
	public static final String LYRIC_SEARCH_PATH = "/lyric/v1/search";

	private IdentifyHandlers() {
	}

	public static void install(StubServer server) {
		server.register(SONG_PATH, new RecognizeHandler(false));
		server.register(HUM_PATH, new RecognizeHandler(true));
		HttpHandler ok = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				NetworkHandlers.readAll(exchange.getRequestBody());
				byte[] answer = "{\"status\":1,\"error_code\":0}".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		};
		// the pcm upload and the user's stop are only acknowledged
		server.register(PCM_PATH, ok);
		server.register(HUM_PCM_PATH, ok);
		server.register(STOP_PATH, ok);
		server.register(HUM_STOP_PATH, ok);
		server.register(LYRIC_SEARCH_PATH, new LyricSearchHandler());
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			try {
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return map;
	}
}

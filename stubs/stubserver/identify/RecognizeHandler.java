/*
 * Stand-in for the recognition server's fingerprint endpoints (song mode and humming). The client
 * posts the fingerprint bytes of each new slice on one kept-alive connection, with fpid naming the
 * session and last=1 on the final post. Every post is answered: with an empty body while the
 * fingerprint so far matches no catalogue song, and with the matching songs (best first) as soon
 * as it does.
 */
package stubserver.identify;

import stubserver.network.NetworkHandlers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecognizeHandler implements HttpHandler {

	private final boolean humming;
	private final Map<String, ByteArrayOutputStream> sessions = new HashMap<String, ByteArrayOutputStream>();

	public RecognizeHandler(boolean humming) {
		this.humming = humming;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = IdentifyHandlers.parseQuery(exchange.getRequestURI().getRawQuery());
		String fpid = query.get("fpid");
		boolean last = "1".equals(query.get("last"));
		byte[] body = NetworkHandlers.readAll(exchange.getRequestBody());
		byte[] fingerprint;
		synchronized (sessions) {
			ByteArrayOutputStream session = sessions.get(fpid);
			if (session == null) {
				session = new ByteArrayOutputStream();
				sessions.put(fpid, session);
			}
			session.write(body);
			fingerprint = session.toByteArray();
		}
		List<IdentifyCatalogue.Match> matches = IdentifyCatalogue.get().match(fingerprint, humming);
		if (last || !matches.isEmpty()) {
			synchronized (sessions) {
				sessions.remove(fpid);
			}
		}
		if (matches.isEmpty()) {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			return;
		}
		byte[] answer = toJson(matches).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	static String toJson(List<IdentifyCatalogue.Match> matches) {
		try {
			JSONArray data = new JSONArray();
			for (IdentifyCatalogue.Match m : matches) {
				JSONObject item = new JSONObject();
				item.put("songname", m.song.title);
				item.put("singername", m.song.singer);
				item.put("hash", m.song.hash);
				item.put("duration", m.song.durationSeconds());
				item.put("offset", m.offsetMs);
				item.put("score", m.score);
				data.put(item);
			}
			JSONObject json = new JSONObject();
			json.put("status", 1);
			json.put("error_code", 0);
			json.put("exact", matches.get(0).exact ? 1 : 0);
			json.put("upload_pcm", 0);
			json.put("data", data);
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

}

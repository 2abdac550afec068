/*
 * Stand-in for the lyric server's search: answers a song's hash with the catalogue's lrc lyrics
 * for it (text/plain, UTF-8), or 404 when the catalogue has no such song.
 */
package stubserver.identify;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class LyricSearchHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = IdentifyHandlers.parseQuery(exchange.getRequestURI().getRawQuery());
		String hash = query.get("hash");
		IdentifyCatalogue.Song song = hash == null ? null : IdentifyCatalogue.get().findByHash(hash);
		if (song == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = song.lyrics.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}

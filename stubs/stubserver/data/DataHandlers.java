/*
 * Stand-in for the cloud playlist server and for the file servers that downloads come from.
 * The cloud endpoints keep the playlists they are sent (one account: no user id travels with the
 * requests) and answer as the program's cloudsync requests read them, encrypted with the key and iv
 * that each request carries in its query. The file endpoint serves the files put into it by name;
 * the song url endpoint answers a song's hash with the url of the file put under that hash
 * ("hash.ext"), or "Hash not found".
 */
package stubserver.data;

import stubserver.network.NetworkHandlers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zaltatro.framework.mymusic.cloud.cloudsync.crypto.CloudCrypto;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataHandlers {

	/** Path under which put() files are served: FILES + name. */
	public static final String FILES = "/data/files/";

	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static final List<JSONObject> playlists = new ArrayList<JSONObject>();
	/** The files of each list, by list id (the index in playlists + 1). */
	private static final Map<Integer, List<JSONObject>> listFiles = new HashMap<Integer, List<JSONObject>>();
	private static int totalVersion;

	private DataHandlers() {
	}

	public static void install(StubServer server) {
		server.register(FILES, DataHandlers::serveFile);
		server.register("/v1/song_url", DataHandlers::serveSongUrl);
		server.register("/v1/add_list", new CloudHandler(DataHandlers::addList));
		server.register("/v1/sync_list", new CloudHandler(DataHandlers::syncList));
		CloudHandler lists = new CloudHandler(request -> versions());
		server.register("/v1/get_version", lists);
		server.register("/v1/get_list", lists);
		server.register("/v1/get_file", new CloudHandler(DataHandlers::getFiles));
		server.register("/v1/sort_file", new CloudHandler(DataHandlers::sortLists));
		server.register("/v1/add_file", new CloudHandler(DataHandlers::addFiles));
	}

	/** Makes the bytes downloadable at StubServer.get().getBaseUrl() + FILES + name. */
	public static synchronized void put(String name, byte[] content) {
		files.put(name, content);
	}

	/** The playlists the cloud keeps, as it stored them. */
	public static synchronized List<JSONObject> getPlaylists() {
		return new ArrayList<JSONObject>(playlists);
	}

	private static void serveFile(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(FILES.length());
		byte[] content;
		synchronized (DataHandlers.class) {
			content = files.get(name);
		}
		if (content == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, content.length);
		OutputStream out = exchange.getResponseBody();
		out.write(content);
		out.close();
	}

	/** The url of the file put under the asked hash, in the song url answer's form. */
	private static void serveSongUrl(HttpExchange exchange) throws IOException {
		String hash = "";
		String cmd = "";
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			if (pair.startsWith("hash=")) {
				hash = pair.substring(5).toLowerCase();
			} else if (pair.startsWith("cmd=")) {
				cmd = pair.substring(4);
			}
		}
		JSONObject answer = new JSONObject();
		try {
			String found = null;
			synchronized (DataHandlers.class) {
				for (String name : files.keySet()) {
					if (!hash.isEmpty() && name.toLowerCase().startsWith(hash + ".")) {
						found = name;
					}
				}
				if (found == null) {
					answer.put("status", 0);
					answer.put("error", "Hash not found");
				} else {
					answer.put("status", 1);
					String url = StubServer.get().getBaseUrl() + FILES + found;
					// the song requests (cmd 14, 16) read a list of urls, the others one url
					answer.put("url", "14".equals(cmd) || "16".equals(cmd) ? new JSONArray().put(url) : url);
					answer.put("fileSize", String.valueOf(files.get(found).length));
					answer.put("bitRate", "128");
					answer.put("extName", found.substring(found.lastIndexOf('.') + 1));
					answer.put("timeLength", "0");
				}
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static synchronized JSONObject addList(JSONObject request) throws Exception {
		int previous = totalVersion;
		totalVersion++;
		JSONObject info = new JSONObject();
		info.put("code", 1);
		info.put("listid", playlists.size() + 1);
		info.put("sort", playlists.size() + 1);
		info.put("name", request.getString("name"));
		info.put("type", request.optInt("type"));
		info.put("source", request.optInt("source"));
		info.put("list_ver", 1);
		info.put("list_create_userid", request.optInt("list_create_userid"));
		info.put("list_create_listid", request.optInt("list_create_listid"));
		info.put("list_create_username", "");
		info.put("pic", "");
		info.put("tags", "");
		info.put("intro", "");
		info.put("count", 0);
		playlists.add(info);
		JSONObject data = versions(previous);
		data.put("info", info);
		return data;
	}

	private static synchronized JSONObject syncList(JSONObject request) throws Exception {
		int listId = request.getInt("listid");
		if (listId < 1 || listId > playlists.size()) {
			return null;
		}
		return versions(request.optInt("total_ver"));
	}

	/** The files of the list, as the cloud keeps them; null (refused) for an unknown list. */
	private static synchronized JSONObject getFiles(JSONObject request) throws Exception {
		int listId = request.getInt("listid");
		if (listId < 1 || listId > playlists.size()) {
			return null;
		}
		JSONObject data = new JSONObject();
		data.put("listid", listId);
		data.put("list_ver", playlists.get(listId - 1).getInt("list_ver"));
		data.put("info", new JSONArray(files(listId)));
		return data;
	}

	/**
	 * Adds the files sent ({fileid, sort} and whatever song data comes with them) to the list, or
	 * takes a file's new data when its id is there already; each change makes a new list and total
	 * version.
	 */
	private static synchronized JSONObject addFiles(JSONObject request) throws Exception {
		int listId = request.getInt("listid");
		if (listId < 1 || listId > playlists.size()) {
			return null;
		}
		List<JSONObject> kept = files(listId);
		JSONArray sent = request.getJSONArray("data");
		for (int i = 0; i < sent.length(); i++) {
			JSONObject file = sent.getJSONObject(i);
			for (int j = 0; j < kept.size(); j++) {
				if (kept.get(j).getInt("fileid") == file.getInt("fileid")) {
					kept.remove(j);
					break;
				}
			}
			kept.add(file);
		}
		JSONObject info = playlists.get(listId - 1);
		int previous = info.getInt("list_ver");
		info.put("list_ver", previous + 1);
		info.put("count", kept.size());
		totalVersion++;
		JSONObject data = new JSONObject();
		data.put("userid", 0);
		data.put("listid", listId);
		data.put("count", kept.size());
		data.put("list_ver", previous + 1);
		data.put("pre_list_ver", previous);
		data.put("info", new JSONArray(kept));
		return data;
	}

	/** Takes the sort weight sent for each known list; code 1 for a list it knows, 0 otherwise. */
	private static synchronized JSONObject sortLists(JSONObject request) throws Exception {
		int previous = totalVersion;
		totalVersion++;
		JSONArray sent = request.getJSONArray("data");
		JSONArray info = new JSONArray();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject entry = sent.getJSONObject(i);
			int listId = entry.getInt("listid");
			boolean known = listId >= 1 && listId <= playlists.size();
			if (known) {
				playlists.get(listId - 1).put("sort", entry.getInt("sort"));
			}
			JSONObject answer = new JSONObject();
			answer.put("code", known ? 1 : 0);
			answer.put("listid", listId);
			answer.put("type", entry.optInt("type"));
			answer.put("sort", entry.getInt("sort"));
			info.put(answer);
		}
		JSONObject data = versions(previous);
		data.put("info", info);
		return data;
	}

	private static List<JSONObject> files(int listId) {
		List<JSONObject> kept = listFiles.get(listId);
		if (kept == null) {
			kept = new ArrayList<JSONObject>();
			listFiles.put(listId, kept);
		}
		return kept;
	}

	private static synchronized JSONObject versions() throws Exception {
		return versions(totalVersion);
	}

	private static JSONObject versions(int previous) throws Exception {
		JSONObject data = new JSONObject();
		data.put("userid", 0);
		data.put("total_ver", totalVersion);
		data.put("pre_total_ver", previous);
		data.put("list_count", playlists.size());
		data.put("lists", new JSONArray(playlists));
		return data;
	}

	/** The "data" of the answer, or null for a request the server refuses (status 0). */
	private interface Answer {
		JSONObject answer(JSONObject request) throws Exception;
	}

	/** Decrypts the body with the request's key and iv and encrypts the answer with them. */
	private static final class CloudHandler implements HttpHandler {

		private final Answer answer;

		CloudHandler(Answer answer) {
			this.answer = answer;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			String key = query.get("key");
			String iv = query.get("iv");
			byte[] body;
			try {
				JSONObject request = new JSONObject(CloudCrypto.decrypt(NetworkHandlers.readAll(exchange.getRequestBody()), "UTF-8", key, iv));
				JSONObject data = answer.answer(request);
				JSONObject reply = new JSONObject();
				reply.put("status", data == null ? 0 : 1);
				if (data != null) {
					reply.put("data", data);
				}
				body = CloudCrypto.encrypt(reply.toString(), "UTF-8", key, iv);
			} catch (Exception e) {
				exchange.sendResponseHeaders(400, -1);
				exchange.close();
				return;
			}
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

}

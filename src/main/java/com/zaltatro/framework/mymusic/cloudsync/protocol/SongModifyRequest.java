package com.zaltatro.framework.mymusic.cloudsync.protocol;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.framework.mymusic.cloudsync.CloudJsonResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends changed songs of one cloud playlist: each with its operation, cloud file id, sort weight
 * and the song's data. It goes to the list's file endpoint, which keeps a file's newest data by
 * its file id.
 */
public class SongModifyRequest {

	private final int userId;
	private final int listId;
	private final int listVersion;
	private final int listType;
	private final JSONArray songs = new JSONArray();

	public SongModifyRequest(int userId, int listId, int listVersion, int listType) {
		this.userId = userId;
		this.listId = listId;
		this.listVersion = listVersion;
		this.listType = listType;
	}

	public void addSong(int op, int fileId, String hash, int size, int duration, int weight, short bitrate,
			String name, int hashType, long mixId, long albumId, long audioId, String extraInfo) {
		try {
			JSONObject song = new JSONObject();
			song.put("op", op);
			song.put("fileid", fileId);
			song.put("hash", hash);
			song.put("size", size);
			song.put("timelen", duration);
			song.put("sort", weight);
			song.put("bitrate", bitrate);
			song.put("name", name);
			song.put("hash_type", hashType);
			song.put("mixsongid", mixId);
			song.put("album_id", albumId);
			song.put("audio_id", audioId);
			song.put("extra", extraInfo);
			songs.put(song);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Never null: cmd 144 when the cloud took the changes. */
	public SongModifyResult fetch() {
		SongModifyResult result = new SongModifyResult();
		try {
			JSONObject body = new JSONObject();
			body.put("userid", userId);
			body.put("listid", listId);
			body.put("list_ver", listVersion);
			body.put("type", listType);
			body.put("data", songs);
			CloudJsonResponse response = CloudJsonResponse.post(ConfigKeys.CLOUD_FILE_LIST_URL, body);
			if (response.data != null) {
				result.setCmd((short) 144);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

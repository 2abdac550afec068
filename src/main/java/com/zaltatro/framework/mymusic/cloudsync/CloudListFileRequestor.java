package com.zaltatro.framework.mymusic.cloudsync;

import com.zaltatro.common.apm.net.NetApmData;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.framework.mymusic.cloud.sync.CloudMusicFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the files of one cloud playlist at a list version. "other" is 0 for a list of the
 * signed-in user and 1 for another user's list.
 */
public class CloudListFileRequestor {

	private final int userId;
	private final int listId;
	private final int version;
	private final int other;
	private final int listType;
	private NetApmData netApmData;

	public CloudListFileRequestor(int userId, int listId, int version, int other, int listType) {
		this.userId = userId;
		this.listId = listId;
		this.version = version;
		this.other = other;
		this.listType = listType;
	}

	/** What failed in the last request, or null when it was answered. */
	public NetApmData getNetApmData() {
		return netApmData;
	}

	/** Never null: a failed request gives a result code other than 144 and no files. */
	public CloudListFileData requestListFile() {
		CloudListFileData result = new CloudListFileData();
		try {
			JSONObject body = new JSONObject();
			body.put("userid", userId);
			body.put("listid", listId);
			body.put("list_ver", version);
			body.put("other", other);
			body.put("type", listType);
			CloudJsonResponse response = CloudJsonResponse.post(ConfigKeys.CLOUD_LIST_FILE_URL, body);
			netApmData = response.failure;
			if (response.data != null) {
				JSONArray info = response.data.getJSONArray("info");
				for (int i = 0; i < info.length(); i++) {
					JSONObject file = info.getJSONObject(i);
					result.addFile(new CloudMusicFile(file.getInt("fileid"), file.optInt("sort"),
							file.optString("hash"), file.optString("name"), file.optLong("size"),
							file.optLong("timelen"), file.optInt("bitrate")));
				}
				result.setResultCode(144);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

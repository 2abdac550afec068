package com.zaltatro.framework.mymusic.cloudsync;

import com.zaltatro.common.apm.net.NetApmData;
import com.zaltatro.common.config.ConfigKeys;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the cloud playlists of a user at a total version. "other" is 0 for the signed-in
 * user's own lists; "type" is the kind of lists asked for.
 */
public class CloudListRequestor {

	private final int userId;
	private final int lmVersion;
	private final int other;
	private final int type;
	private String domainStates;
	private NetApmData netApmData;

	public CloudListRequestor(int userId, int lmVersion, int other, int type) {
		this.userId = userId;
		this.lmVersion = lmVersion;
		this.other = other;
		this.type = type;
	}

	/** The domain states of the version request, sent along for the server's statistics. */
	public void setDomainStates(String domainStates) {
		this.domainStates = domainStates;
	}

	/** What failed in the last request, or null when it was answered. */
	public NetApmData getNetApmData() {
		return netApmData;
	}

	/** Never null: a failed request gives a result code other than 144 and no lists. */
	public CloudListData requestList() {
		CloudListData result = new CloudListData();
		try {
			JSONObject body = new JSONObject();
			body.put("userid", userId);
			body.put("total_ver", lmVersion);
			body.put("other", other);
			body.put("type", type);
			body.put("domain_states", domainStates);
			CloudJsonResponse response = CloudJsonResponse.post(ConfigKeys.CLOUD_LIST_URL, body);
			netApmData = response.failure;
			if (response.data != null) {
				JSONArray lists = response.data.getJSONArray("lists");
				for (int i = 0; i < lists.length(); i++) {
					result.getLists().add(new CloudPlaylistItem(lists.getJSONObject(i)));
				}
				result.setResultCode(144);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

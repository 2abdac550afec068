package com.zaltatro.framework.mymusic.cloudsync;

import android.net.Uri;

import com.zaltatro.common.apm.net.NetApmData;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.RequestDelayInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the cloud for the user's total playlist version and the version of each list: the first
 * step of a cloud sync.
 */
public class CloudVersionRequestor {

	private final int userId;
	private final String mid;
	private final String versionName;
	private String domainStates;
	private NetApmData netApmData;

	public CloudVersionRequestor(int userId, String mid, String versionName) {
		this.userId = userId;
		this.mid = mid;
		this.versionName = versionName;
	}

	/** The host the request went to, or null before requestVersion. */
	public String getDomainStates() {
		return domainStates;
	}

	/** What failed in the last request, or null when it was answered. */
	public NetApmData getNetApmData() {
		return netApmData;
	}

	/**
	 * The answer with cmd 144 when the cloud answered; null when the request could not be built.
	 * Its delay holds the request's time and host.
	 */
	public ListFmSyncResponse requestVersion() {
		ListFmSyncResponse result = new ListFmSyncResponse();
		try {
			JSONObject body = new JSONObject();
			body.put("userid", userId);
			body.put("mid", mid);
			body.put("version", versionName);
			String url = ConfigManager.getInstance().getString(ConfigKeys.CLOUD_VERSION_URL);
			domainStates = url == null ? null : Uri.parse(url).getHost();
			long start = System.currentTimeMillis();
			CloudJsonResponse response = CloudJsonResponse.post(ConfigKeys.CLOUD_VERSION_URL, body);
			netApmData = response.failure;
			RequestDelayInfo delay = new RequestDelayInfo();
			delay.setDelayMillis(System.currentTimeMillis() - start);
			delay.setServerIp(domainStates);
			delay.setMethod("POST");
			result.setDelay(delay);
			result.setUrl(url);
			if (response.data != null) {
				result.setHttpStatusCode(200);
				result.setCmd((short) 144);
				result.setUserId(response.data.optInt("userid"));
				result.setLmVersion(response.data.getInt("total_ver"));
				result.setLmCount(response.data.optInt("list_count"));
				JSONArray lists = response.data.getJSONArray("lists");
				for (int i = 0; i < lists.length(); i++) {
					JSONObject list = lists.getJSONObject(i);
					result.addItem(list.getInt("listid"), list.getInt("list_ver"));
				}
			} else if (netApmData != null) {
				result.setNetErrorCode(netApmData.getErrorCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
}

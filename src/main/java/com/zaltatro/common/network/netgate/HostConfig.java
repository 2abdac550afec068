/*
 * Holds one host key with its version and list of URL hosts, and converts it to and from JSON. Two
 * input shapes are read: network JSON lists hosts as objects carrying url_host, while cached JSON
 * lists plain strings, which is the shape toJson writes, so toJson output is read back through
 * fromCache.
 */
package com.zaltatro.common.network.netgate;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostConfig {
	public String hostKey;
	public int version;
	public List<String> urlHosts;

	public HostConfig(String hostKey, int version, List<String> urlHosts) {
		this.hostKey = hostKey;
		this.version = version;
		this.urlHosts = urlHosts;
	}

	/**
	 * Returns null for empty input, malformed JSON, or a missing or empty host_key; a missing
	 * version becomes -1, and empty or missing host entries are skipped. Example: from the
	 * network, url_hosts [{"url_host":"h1"},{}] yields [h1], because the empty object gives an
	 * empty string.
	 */
	private static HostConfig parse(String jsonString, boolean fromNet) {
		HostConfig info = null;
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				JSONObject json = new JSONObject(jsonString);
				String hostKey = json.optString("host_key");
				int version = json.optInt("version", -1);
				List<String> urlHosts = new ArrayList<String>();
				JSONArray urlHostArray = json.optJSONArray("url_hosts");
				if (urlHostArray != null && urlHostArray.length() > 0) {
					for (int i = 0; i < urlHostArray.length(); i++) {
						String urlHost = null;
						if (fromNet) {
							JSONObject obj = urlHostArray.optJSONObject(i);
							if (obj != null) {
								urlHost = obj.optString("url_host");
							}
						} else {
							urlHost = urlHostArray.optString(i);
						}
						if (!TextUtils.isEmpty(urlHost)) {
							urlHosts.add(urlHost);
						}
					}
				}
				if (!TextUtils.isEmpty(hostKey)) {
					info = new HostConfig(hostKey, version, urlHosts);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	public static HostConfig fromNet(String jsonString) {
		return parse(jsonString, true);
	}

	public static HostConfig fromCache(String cachedJsonString) {
		return parse(cachedJsonString, false);
	}

	public String toJson() {
		String jsonString = null;
		try {
			JSONObject json = new JSONObject();
			// A null or empty key is written as an empty string, which fromCache then rejects by
			// returning null.
			json.put("host_key", TextUtils.isEmpty(hostKey) ? "" : hostKey);
			json.put("version", version);
			JSONArray urlHostArray = new JSONArray();
			if (urlHosts != null) {
				for (int i = 0; i < urlHosts.size(); i++) {
					urlHostArray.put(urlHosts.get(i));
				}
			}

			json.put("url_hosts", urlHostArray);
			jsonString = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null when building the JSON throws.
		return jsonString;
	}
}

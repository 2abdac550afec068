/*
 * Runs a blocking HTTP GET with the Apache client and returns the body as text, or parses it as a
 * JSON object. Failures are printed and become an empty string or null instead of being thrown.
 */
package com.zaltatro.android.setting.update;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpFetcher {

	public static String httpGet(String url) {
		String ret = "";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(request);
			ret = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs in finally so each per-call client is shut down whether or not the request
			// succeeded.
			httpClient.getConnectionManager().shutdown();
		}
		return ret;
	}

	public static JSONObject httpGetJson(String url) {
		JSONObject json = null;
		try {
			// When httpGet failed and returned an empty string, this constructor throws, so the
			// method returns null.
			json = new JSONObject(httpGet(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

}

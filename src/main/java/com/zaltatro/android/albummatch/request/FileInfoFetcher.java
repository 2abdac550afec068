/*
 * Sends a file's name and hash as the parameters of a GET request to the URL configured under
 * ConfigKeys.FILE_INFO_URL, and copies the JSON answer into a new LocalMusic. RequestHelper runs
 * the request with a FileInfoResponse, which keeps the raw body passed to setContext;
 * getResponseData then parses that stored text, so it has to come after the body arrives.
 * Exceptions are printed and swallowed, so the caller gets a LocalMusic back even when the request
 * or the parsing fails.
 */
package com.zaltatro.android.albummatch.request;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules.CheckRule;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;

/**
 * Asks the server which catalogue song a file is, by its name and hash. The answer holds the
 * song's hash, file name, singer and duration; a song the server doesn't know gives a LocalMusic
 * without a hash.
 */
public class FileInfoFetcher {

	private static class FileInfoRequest extends BaseRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			// A GET carries its parameters instead of a body, so there is no entity.
			return null;
		}

		@Override
		public String getRequestModuleName() {
			return "Share";
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getUrl() {
			return ConfigManager.getInstance().getConfig(ConfigKeys.FILE_INFO_URL);
		}
	}

	private static class FileInfoResponse implements ResponseHandler {
		private String responseBody;

		public void getResponseData(Object t) {
			LocalMusic music = (LocalMusic) t;
			try {
				JSONObject json = new JSONObject(responseBody);
				// Any status but 1 leaves every field of music at its default; status 1 without a
				// "data" object throws JSONException, which is caught below.
				if (json.optInt("status") == 1) {
					JSONObject data = json.getJSONObject("data");
					music.setHash(data.optString("hash"));
					music.setFileName(data.optString("filename"));
					music.setArtistName(data.optString("singername"));
					music.setDuration(data.optLong("duration"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void setContext(byte[] bs) {
			// Decoded with the platform's default charset.
			responseBody = new String(bs);
		}

		public void onHeaderException(int netException, String url, int statusCode, Header[] headers) {
		}

		public void onContentException(int netException, String url, int statusCode, byte[] content) {
		}

		public CheckRule getResponseType() {
			return CheckRule.jsonRule;
		}
	}

	public LocalMusic fetchLocalMusicInfo(LocalMusic file) {
		LocalMusic music = new LocalMusic();
		try {
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			// Hashtable refuses null values, so a missing name or hash goes out as empty text.
			params.put("filename", file.getFileName() == null ? "" : file.getFileName());
			params.put("hash", file.getHash() == null ? "" : file.getHash());
			BaseRequest request = new FileInfoRequest();
			request.setParams(params);
			ResponseHandler handler = new FileInfoResponse();
			RequestHelper.getInstance().execute(request, handler);
			handler.getResponseData(music);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return music;
	}
}

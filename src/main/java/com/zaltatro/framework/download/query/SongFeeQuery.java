/*
 * Asks a fee-information service which songs in a list are charged, and writes the answer back
 * onto the same KGSong objects. The constructor builds the JSON body at once from the app version,
 * current user, channel, and each song's hash and display name. FeeRequest posts that text as
 * UTF-8. FeeResponseHandler keeps the reply text from setContext, and querySongFees then calls
 * getResponseData, which matches returned hashes to songs case-insensitively and sets their fee
 * type. The caller's list is returned, changed in place, and songs the reply does not match keep
 * their previous fee type.
 */
package com.zaltatro.framework.download.query;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongFeeQuery {

	private ArrayList<KGSong> songs;// 需要查询的歌曲列表
	private String requestJson;

	public SongFeeQuery(ArrayList<KGSong> song) {
		this.songs = song;
		// The body is built once here, so songs added later are not sent, although parsing later
		// works on the current list.
		this.requestJson = buildRequestJson();
	}

	/**
	 * 查询歌曲列表的计费信息
	 */
	public ArrayList<KGSong> querySongFees() {
		FeeRequest request = new FeeRequest();
		FeeResponseHandler response = new FeeResponseHandler();
		try {
			RequestHelper requestHelper = RequestHelper.create();
			requestHelper.execute(request, response);
			// Only reached when execute does not throw; otherwise the list comes back with no fee
			// types set by this call.
			response.getResponseData(songs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return songs;
	}

	/**
	 * 发送的属性Json串
	 */
	private String buildRequestJson() {
		// The JSON is assembled by hand: double quotes inside hash and name are backslash-escaped,
		// and a null hash or name throws NullPointerException in the constructor.
		StringBuffer requestJson = new StringBuffer();
		requestJson.append("{\"Version\":")
				.append(AppInfoUtils.getVersionCode(KGCommonApplication
						.getAppContext())).append(",");
		requestJson.append("\"UserID\":")
				.append(UserSettings.getCurrentUserId()).append(",");
		requestJson.append("\"ChannelID\":")
				.append(AppInfoUtils.getChannelId(KGCommonApplication
						.getAppContext())).append(",");
		requestJson.append("\"List\":").append("[");
		for (int i = 0; i < songs.size(); i++) {
			requestJson.append("{\"Hash\":").append("\""+songs.get(i).getHashValue().replace("\"", "\\\"")+"\"").append(",");
			requestJson.append("\"Name\":").append("\""+songs.get(i).getDisplayName().replace("\"", "\\\"")+"\"").append("},");
		}
		// Removes the comma after the last song object, so two songs give "[{...},{...}]"; an
		// empty list removes nothing and yields "List":[].
		if (songs.size() > 0)
			requestJson.delete(requestJson.toString().length() - 1,
					requestJson.toString().length());
		requestJson.append("]}");
		DebugLog.logInfo("test", "发送查询数据request：" + requestJson);
		return requestJson.toString();
	}

	public class FeeRequest extends BaseRequest {
		
		@Override
		public HttpEntity getPostRequestEntity() {
			ByteArrayEntity entity = null;
			try {
				// The prebuilt JSON is sent as UTF-8 bytes; if encoding fails, the method returns
				// null.
				entity = new ByteArrayEntity(requestJson
						.getBytes("utf-8"));
				entity.setContentType("application/octet-stream");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return entity;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "NetMusic";
		}

		@Override
		public String getGetRequestParams() {
			return null;
		}

		@Override
		public String getUrl() {
			return "http://hashinfo.server.example:6500/QueryNameInfo.asp";
		}

	}

	public class FeeResponseHandler implements ResponseHandler {
		private String responseText;

		@Override
		public void getResponseData(Object o) {
			parseFeeResponse((ArrayList<KGSong>) o);
		}

		@Override
		public ResponseCheckRules.CheckRule getResponseType() {
			return ResponseCheckRules.CheckRule.jsonRule;
		}

		@Override
		public void onHeaderException(int netException, String cachePath,
				int statusCode, Header[] headers) {

		}

		@Override
		public void onContentException(int netException, String cachePath,
				int statusCode, byte[] content) {

		}

		@Override
		public void setContext(byte[] responseData) {
			// Decoding errors are swallowed, leaving responseText null.
			if (responseData != null && responseData.length > 0) {
				try {
					responseText = new String(responseData, "UTF-8");
				} catch (Exception e) {
				}
			}
		}

		/**
		 * 处理服务器返回信息
		 */
		public void parseFeeResponse(ArrayList<KGSong> songs) {
			if (songs != null) {
				try {
					DebugLog.logInfo("test", "服务器返回数据response：" + responseText);
					// Expects an object with a List array whose entries hold Hash and an integer
					// Info; a missing key throws JSONException, which ends the loop, so later
					// songs stay untouched.
					JSONArray listString = new JSONObject(responseText)
							.getJSONArray("List");
					for (int i = 0; i < listString.length(); i++) {
						JSONObject object = listString.getJSONObject(i);
						String hash = object.getString("Hash").toLowerCase();
						int isFreeSong = object.getInt("Info");
						// Each returned hash is compared with every song, so songs sharing a hash
						// all get the same Info value; an empty returned hash never matches.
						for (int j = 0; j < songs.size(); j++) {
							KGSong kgSong = songs.get(j);
							if (kgSong.getHashValue().toLowerCase().equals(hash)
									&& !TextUtils.isEmpty(hash)) {
								kgSong.setFeeType(isFreeSong);
								DebugLog.logInfo("test", "查询歌曲是否收费："
										+ kgSong.getDisplayName() + "--"
										+ kgSong.getFeeType());
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
}

/*
 * Turns a JSON song URL reply into a CommNetSongUrlInfo stored on a SongUrlResult. The constructor
 * flag decides whether url is read as one string or as an array whose first entry is the main URL
 * and the rest spares, and backslashes are stripped from every URL. The error type comes from
 * status and error, and the info is stored only when isAvailable accepts it, so a result can hold
 * both an error type and an info.
 */
package com.zaltatro.common.filemanager.protocol;

import android.text.TextUtils;

import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * parse song url information from http response
 * 
 */
public class SongUrlResponseParser implements ResponseHandler {

	private boolean urlArray;
	private byte[] responseBytes;

	public SongUrlResponseParser(boolean isUrlArray) {
		this.urlArray = isUrlArray;
	}

	public void setContext(byte[] content) {
		responseBytes = content;
	}

	public ResponseCheckRules.CheckRule getResponseType() {
		return ResponseCheckRules.CheckRule.jsonRule;
	}

	public void getResponseData(Object param) {
		parseResponse((SongUrlResult) param);
	}

	public void onContentException(int netException, String url, int statusCode, byte[] content) {
	}

	public void onHeaderException(int netException, String url, int statusCode, Header[] headers) {
	}

	public void parseResponse(SongUrlResult result) {
		// Null or empty content returns with the result untouched, leaving error type 0 and no raw
		// response.
		if (responseBytes == null) return;
		byte[] bytes = this.responseBytes;
		int length = bytes.length;
		if (length <= 0) return;

		try {
			String respStr = new String(bytes, "utf-8");
			DebugLog.logDebug("url", "respStr=" + respStr.replace("\\", ""));
			result.setRawResponse(respStr);

			JSONObject jsonObject = new JSONObject(respStr);
			CommNetSongUrlInfo netSongUrl = new CommNetSongUrlInfo();

			// 支持单url和数据
			if (!urlArray) {
				if (jsonObject.has("url") && jsonObject.getString("url") != null)
					netSongUrl.setUrl(jsonObject.getString("url").replace("\\", ""));
			}
			else {
				if (jsonObject.has("url") && jsonObject.getJSONArray("url") != null) {
					JSONArray urlArray = jsonObject.getJSONArray("url");
					if (urlArray.length() > 0) {// 设置主辅
						netSongUrl.setUrl(urlArray.getString(0).replace("\\", ""));
						ArrayList<String> arrL = new ArrayList<String>(urlArray.length() - 1);
						for (int i = 1; i < urlArray.length(); i++) {
							arrL.add(urlArray.getString(i).replace("\\", ""));
						}
						netSongUrl.setSpareUrls(arrL);
					}
					else {
						netSongUrl.setUrl("");
						netSongUrl.setSpareUrls(new ArrayList());
					}
				}
			}
			
			// Runs after the url step, so when both are present the backupUrl list is the spare
			// list set last; a bad backupUrl array is caught here and parsing goes on.
			if(jsonObject.has("backupUrl")){
				try {
					JSONArray urlArray = jsonObject.getJSONArray("backupUrl");
					ArrayList<String> arrL = new ArrayList<String>(urlArray.length());
					for (int i = 0; i < urlArray.length(); i++) {
						arrL.add(urlArray.getString(i).replace("\\", ""));
					}
					netSongUrl.setSpareUrls(arrL);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// getString coerces a numeric status, so 0 and "0" both match. Error text is compared
			// case-insensitively: Hash not found or File not found gives 5, M4a not found gives
			// 20, any other text or no error gives 9.
			if (jsonObject.has("status") && "0".equals(jsonObject.getString("status"))) {
				if (jsonObject.has("error")) {
					String error = jsonObject.getString("error");
					result.setErrorMessage(error);
					if ("Hash not found".equalsIgnoreCase(error)
							|| "File not found".equalsIgnoreCase(error)) {
						result.setErrorType(5);
					}
					else if ("M4a not found".equalsIgnoreCase(error)) {
						result.setErrorType(20);
					}
					else {
						result.setErrorType(9);
					}
				}
				else {
					result.setErrorType(9);
				}
			}
			else if (!jsonObject.has("status")) {
				result.setErrorType(9);
			}
			else if ((TextUtils.isEmpty(netSongUrl.getUrl()))
					&& (netSongUrl.getSpareUrls() == null || netSongUrl.getSpareUrls().size() == 0)) {
				// A status other than 0 with neither a main URL nor any spare URL gives 8.
				result.setErrorType(8);
			}

			// getString throws on a missing key, so fileSize, bitRate, extName and timeLength are
			// all required. A missing or non-numeric value jumps to the catch and leaves
			// songUrlInfo unset, even when urls were found; the catch then records error 9 unless
			// an error type was set above.
			if (jsonObject.getString("fileSize") != null) {
				// Integer.parseInt rejects sizes above Integer.MAX_VALUE, which also ends in the
				// catch.
				netSongUrl.setFileSize(Integer.parseInt(jsonObject.getString("fileSize")));
			}
			if (jsonObject.getString("bitRate") != null) {
				netSongUrl.setBitRate(Integer.parseInt(jsonObject.getString("bitRate")));
			}
			if (jsonObject.getString("extName") != null) {
				netSongUrl.setExtName(jsonObject.getString("extName"));
			}

			// The value is taken as seconds and multiplied by 1000, e.g. 240 becomes 240000.
			if (jsonObject.getString("timeLength") != null) {
				// 返回毫秒
				netSongUrl.setDuration(jsonObject.getLong("timeLength") * 1000L);
			}

			if (netSongUrl.isAvailable())
				result.setSongUrlInfo(netSongUrl);
		} catch (Exception e) {
			// Keeps an earlier type such as 5 or 8 and fills in 9 only when none was set.
			if (result.getErrorType() == 0) {
				result.setErrorType(9);
			}
		}
	}
}

/*
 * Reports to a server that the user stopped an identification. The constructor stores a record
 * type and a mid, setUid optionally adds an fpid, and send passes the inner request parameters and
 * response handler to RequestHelper. StopRequestParams reads the enclosing recordType to pick the
 * URL and builds a query string carrying a key derived from app and time data. StopResponseHandler
 * keeps the raw body given to setContext and later parses it as UTF-8 JSON into a StopResponse's
 * status and error code.
 */
package com.zaltatro.framework.musichunter.fp2013.stop;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.audioidentify.AudioIdentifyRequest;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Encryption;
import com.zaltatro.shiqu.util.ShiquVersionCode;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报用户取消操作
 */
public class StopRequestSender {

	/**
	 * Created once per sender, so whatever mid and fpid are set before send are the values sent.
	 */
	StopRequestParams params = new StopRequestParams();
	ResponseHandler handler = new StopResponseHandler();

	/**
	 * 1 selects the record-mode stop URL; any other value uses the general stop URL.
	 */
	int recordType;

	/**
	 * 暂停上报
	 * 
	 * @param mid
	 * @param type
	 */
	public StopRequestSender(long mid, int type) {
		this.recordType = type;
		setMid(mid);
	}

	public void setUid(long uid) {
		params.setFpid(uid + "");
	}

	public void setMid(long mid) {
		params.setMid(mid + "");
	}

	/**
	 * 发起暂停请求
	 */
	public void send() {
		try {
			// Any exception is printed and dropped, so the caller gets no failure signal.
			RequestHelper.create().request(params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class StopResponseHandler implements ResponseHandler {
		/**
		 * Stays null until setContext runs; parseResponse does nothing while it is null or empty.
		 */
		private byte[] responseData = null;

		@Override
		public ResponseCheckRules.CheckRule getResponseType() {
			return ResponseCheckRules.CheckRule.jsonRule;
		}

		@Override
		public void getResponseData(Object response) {
			// The cast throws ClassCastException if the object passed is not a StopResponse.
			parseResponse((StopResponse) response);
		}

		public void parseResponse(StopResponse stopResponse) {

			if (stopResponse == null || responseData == null
					|| responseData.length <= 0) {
				return;
			}
			try {
				String decodeContent = new String(responseData, "utf-8");
				JSONObject jsonData = new JSONObject(decodeContent);
				// If status parses but error_code is missing or not an integer, the JSONException
				// catch below still resets status to 0.
				stopResponse.status = jsonData.getInt("status");
				stopResponse.errorCode = jsonData.getInt("error_code");
				DebugLog.logDebug("jdoe", "stop_success");

			} catch (UnsupportedEncodingException e) {
				stopResponse.status = 0;
				e.printStackTrace();
			} catch (JSONException e) {
				stopResponse.status = 0;
				e.printStackTrace();
			}
		}

		@Override
		public void setContext(byte[] data) {
			responseData = data;
		}

		@Override
		public void onHeaderException(int currentTaskID, String url,
				int category, Header[] headers) {
		}

		@Override
		public void onContentException(int currentTaskID, String url,
				int category, byte[] responseData) {
		}
	}

	class StopRequestParams implements RequestPackage {
		private String fpid;
		private String mid;

		public void setFpid(String uid) {
			this.fpid = uid;
		}

		public void setMid(String mid) {
			this.mid = mid;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getUrl() {
			String url;
			// 1 = 录音模式上报
			if (recordType == 1) {
				url = ConfigManager.getInstance().getConfig(AppConfigKeys.FP_STOP_RECORD_URL);
			} else {
				url = ConfigManager.getInstance()
						.getConfig(AppConfigKeys.FP_STOP_URL);
			// For any type other than 1, an empty or null configured value falls back to a fixed
			// address.
			if (TextUtils.isEmpty(url)) {
				url = "http://fingerprint.service.example/v2/StopRequest_second";
			 }
			}
			return url;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getGetRequestParams() {
			StringBuilder sb = new StringBuilder();

			String value_fpid = fpid;
			int value_appid = AudioIdentifyRequest.getAppId();

			// Only app id, sign key, client version and timestamp are signed, joined with no
			// separators; e.g. app id 12, sign key k, version 5 and time 1000 give 12k51000, while
			// fpid and mid are left out.
			sb.append(AudioIdentifyRequest.getAppId());
			sb.append(AudioIdentifyRequest.getSignKey());

			int value_clientver = ShiquVersionCode.getVersionOffsetCode();
			sb.append(value_clientver);

			String value_mid = mid;

			// Seconds, not milliseconds, and the same value is both signed and sent as clienttime.
			long value_clienttime = System.currentTimeMillis() / 1000;
			sb.append(value_clienttime);

			// The encrypted signature text becomes the key parameter for the server to check.
			String value_key = new Encryption().encrypt(sb.toString());
			return "fpid=" + value_fpid + "&appid=" + value_appid + "&clientver=" + value_clientver
					+ "&mid=" + value_mid + "&clienttime=" + value_clienttime 
					+ "&key=" + value_key;
		}

		@Override
		public Header[] getHttpHeaders() {
			return null;
		}

		@Override
		public String getRequestModuleName() {
			return null;
		}

	}

	class StopResponse {
		int status;// 解析失败时 status = 0
		int errorCode;
	}
}

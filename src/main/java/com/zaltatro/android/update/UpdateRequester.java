/*
 * Runs an update check: requestUpdate builds query parameters describing the device, app and user,
 * sends them through RequestHelper with UpdateProtocol, and lets UpdateResponseParser turn the
 * reply into an UpdateInfo. The parser receives the raw bytes through setContext and keeps them as
 * a UTF-8 string, and parseResponse maps the JSON status into the success flag and status code.
 * requestUpdate calls parseResponse itself after the request, whether or not the request threw.
 */
package com.zaltatro.android.update;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.business.unicom.UnicomProxyManager;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.NetworkContracts;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.BaseRequest2;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class UpdateRequester {
	
	private Context context;

	public UpdateRequester(Context context) {
		this.context = context;
	}

	public UpdateInfo requestUpdate(boolean isAuto) {
		UpdateProtocol req = new UpdateProtocol();
		UpdateResponseParser resp = new UpdateResponseParser();
		UpdateInfo response = new UpdateInfo();

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		// type is 1 for an automatic check and 2 otherwise.
		params.put("type", isAuto ? 1 : 2);
		params.put("plat", AppInfoUtils.getPlatform(context));
		params.put("version", AppInfoUtils.getAppVersion(context));
		params.put("channel", AppInfoUtils.getChannel(context));
		// The device id is sent hashed, not raw.
		params.put("imei", StringUtils.hash(AppInfoUtils.getImei(context)));
		params.put("model", AppInfoUtils.normalize(AppInfoUtils.getDeviceModel()));
		params.put("screen", AppInfoUtils.getScreenSize(context)[0] + "x"
				+ AppInfoUtils.getScreenSize(context)[1]);
		params.put("osver", AppInfoUtils.getOsVersion());
		String providersname = AppInfoUtils.getOperator(context);
		// An empty or null operator is sent as the literal "00000".
		if (TextUtils.isEmpty(providersname)) {
			providersname = "00000";
		}
		params.put("operator", providersname);
		params.put("biztype", UnicomProxyManager.isUnicomProxyOn() ? 1 : 0);
		params.put("viptype", getVipType());
		params.put("apilevel", AppInfoUtils.getApiLevel());
		DebugLog.logDebug("MiracleUpdateResponse", "viptype:" + getVipType());
		int userType = SettingPrefs.getInstance().getLoadingUserType();
		params.put("usertype", userType);
		DebugLog.logDebug("MiracleUpdateResponse", "userType:" + userType);

		req.setParams(params);
		RequestHelper httpClient = RequestHelper.create();
		try {
			// The parse below then works from whatever body setContext stored; with none, the
			// response keeps its defaults, success false and status 0, which equals
			// RESULT_FAILURE.
			httpClient.request(req, resp);
		} catch (Exception e) {
			// a failed request leaves the response unfilled
		}
		resp.parseResponse(response);
		return response;
	}

	/**
	 * Maps the user's VIP type: 0 gives 1, 1 through 4 give 2, and anything else, for example 5,
	 * gives 0.
	 */
	private int getVipType() {
		int viptype = 0;
		int user_vip_type = UserSettings.getVipType();
		switch (user_vip_type) {
		case 0:
			viptype = 1;
			break;

		case 1:
		case 2:
		case 3:
		case 4:
			viptype = 2;
			break;

		default:
			break;

		}
		return viptype;
	}

	/**
	 * GET request with no body that names UPDATE_CHECK as its config key; the params set in
	 * requestUpdate carry all input.
	 */
	public static class UpdateProtocol extends BaseRequest2 implements
			NetworkContracts.ConfigKeyRequest {

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return "MiracleUpdateProtocol";
		}

		@Override
		public ConfigKey getConfigKey() {
			return ConfigKeys.UPDATE_CHECK;
		}

	}

	public static class UpdateResponseParser implements
			NetworkContracts.TypedResponse, ResponseHandler {

		private String responseBody;

		/**
		 * Does nothing when the target is null or no body was stored.
		 */
		public void parseResponse(UpdateInfo responseValue) {
			if (responseValue != null && !TextUtils.isEmpty(responseBody)) {
				try {
					JSONObject jsonObj = new JSONObject(responseBody);
					// getString throws when status is absent, which lands in the catch and marks
					// the check failed.
					if (jsonObj.getString("status") != null) {
						int status = jsonObj.getInt("status");
						// Status 1 with a data object is a real offer, status 1 without data
						// becomes RESULT_NO_DATA, and any other status becomes RESULT_FAILURE with
						// the server's errcode and error; all three set success true.
						if (UpdateInfo.RESULT_OK == status) {
							if (jsonObj != null && !jsonObj.isNull("data")) {
								responseValue.setSuccess(true);
								responseValue.setStatus(UpdateInfo.RESULT_OK);
								JSONObject data = jsonObj.getJSONObject("data");
								// isforce, version, content, url, partner, isgray, errcode and
								// error are required: a missing one throws and the result turns
								// into a failure, though fields set before it stay set.
								responseValue.setForce(data.getInt("isforce"));
								// version arrives as an int and is stored as text, so 8210 becomes
								// "8210".
								responseValue.setVersion(data
										.getInt("version") + "");
								responseValue.setContent(data
										.getString("content"));
								responseValue.setUrl(data.getString("url"));
								responseValue.setPartner(data
										.getString("partner"));
								// Only isgray equal to 1 counts as gray; 0 or 2 give false.
								responseValue.setGray((data.getInt("isgray") == 1) ? true
										: false);
								// silence, alert_mode, title and interval are optional, defaulting
								// to false, 0, empty and 0.
								responseValue.setSilence(data.optBoolean(
										"silence", false));
								responseValue.setAlertMode(data.optInt(
										"alert_mode", 0));
								responseValue.setTitle(data.optString("title"));
								responseValue
										.setInterval(data.optInt("interval"));

								responseValue.setErrCode(jsonObj.getInt("errcode"));
								responseValue.setError(jsonObj
										.getString("error"));

							} else {
								responseValue.setSuccess(true);
								responseValue
										.setStatus(UpdateInfo.RESULT_NO_DATA);
							}
						} else {
							responseValue.setSuccess(true);
							responseValue.setStatus(UpdateInfo.RESULT_FAILURE);
							responseValue.setErrCode(jsonObj.getInt("errcode"));
							responseValue.setError(jsonObj.getString("error"));
						}
					}
				} catch (Exception e) {
					responseValue.setSuccess(false);
					responseValue.setStatus(UpdateInfo.RESULT_FAILURE);
					e.printStackTrace();
				}
			}
		}

		/**
		 * All three checks accept any code, header set and content type.
		 */
		@Override
		public boolean checkResponseCode(int code) {
			return true;
		}

		@Override
		public boolean checkHeaders(Header[] headers) {
			return true;
		}

		@Override
		public boolean checkContentType(String contentType) {
			return true;
		}

		@Override
		public void setContext(byte[] context) {
			// A null or empty body leaves responseBody as it was.
			if (context != null && context.length > 0) {
				try {
					responseBody = new String(context, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// the body stays unset and nothing is parsed
				}
			}
		}

		/**
		 * The passed object must be an UpdateInfo, or the cast throws ClassCastException.
		 */
		@Override
		public void getResponseData(Object responseData) {
			parseResponse((UpdateInfo) responseData);
		}

		@Override
		public ResponseCheckRules.CheckRule getResponseType() {
			return ResponseCheckRules.CheckRule.jsonRule;
		}

		@Override
		public void onHeaderException(int netException, String url, int statusCode, Header[] headers) {

		}

		@Override
		public void onContentException(int netException, String url, int statusCode, byte[] responseBody) {

		}
	}
}

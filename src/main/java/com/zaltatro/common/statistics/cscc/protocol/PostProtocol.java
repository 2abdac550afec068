/*
 * Uploads a batch of statistics bytes and reports the server's answer. postData can deflate the
 * data first, then AES-encrypts it with CryptManager's dynamic key, builds signed parameters
 * carrying the session cookie, the original length and the previous post time, and sends the
 * ciphertext as a POST body to one of two configured URLs picked by domainType. PostResponse
 * stores the reply text and copies status and errcode into a PostResult, while a thrown exception
 * sets errMsg and the delay info instead. PostResult's methods then read those codes for retry,
 * error and timeout decisions.
 */
package com.zaltatro.common.statistics.cscc.protocol;

import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.NetworkErrors;
import com.zaltatro.common.network.RequestDelayInfo;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.BaseRequest2;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.util.SignUtil;
import com.zaltatro.common.statistics.crypto.CryptManager;
import com.zaltatro.common.statistics.cscc.crypto.AesUtil;
import com.zaltatro.common.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.zip.Deflater;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PostProtocol {
	
	public static class PostResult {
		public int status;
		public int errcode;
		public String errMsg;
		public RequestDelayInfo response;
		
		/**
		 * True for status 1 or errcode 1311 in both modes; with retry set, errcode 1310 also
		 * counts.
		 */
		public boolean shouldRetry(boolean retry) {
			if (retry) {
				return (status == 1 || errcode == 1310 || errcode == 1311);
			} else {
				return (status == 1 || errcode == 1311);
			}
		}
		
		/**
		 * True when an exception set errMsg, or for errcode 1203 or 1299.
		 */
		public boolean hasError() {
			return (!TextUtils.isEmpty(errMsg)
					|| errcode == 1203
					|| errcode == 1299);
		}
		
		public boolean isTimeoutError() {
			return (errcode == 1201
					|| errcode == 1202);
		}
		
		/**
		 * Builds a code of at least three characters, left-padded with 9s: 0 for success,
		 * otherwise errcode mod 1000, otherwise errMsg. Example: status 1 gives 990, errcode 1310
		 * gives 310, errcode 5 gives 995, and errcode 0 with no message gives 999.
		 */
		public String getErrorCode() {
			String errorString;
			if (status == 1) {
				errorString = "0";
			} else if (errcode != 0) {
				errorString = String.valueOf(errcode % 1000);
			} else {
				errorString = errMsg;
			}
			
			if (errorString == null) {
				errorString = "";
			}
			
			while (errorString.length() < 3) {
				errorString = "9" + errorString;
			}
			
			return errorString;
		}
	}
	
	private static class PostRequest extends BaseRequest2 {
		/**
		 * 1 selects the secondary post URL, and any other value the primary one.
		 */
		int domainType = 0;
		private byte[] postData;
		public PostRequest(byte[] postData, int domainType) {
			this.postData = postData;
			this.domainType = domainType;
			
			DebugLog.logError("BLUE", "post data is " + Base64.encodeToString(postData, Base64.NO_WRAP));
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// The encrypted bytes are sent unchanged as the body.
			return new ByteArrayEntity(postData);
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "CsccPost";
		}

		@Override
		public ConfigKey getConfigKey() {
			return domainType == 1 ? ConfigKeys.CSCC_POST_SECONDARY_URL : ConfigKeys.CSCC_POST_URL;  
		}
	}
	
	private static class PostResponse implements ResponseHandler {
		
		@Override
		public void getResponseData(Object obj) {
			PostResult t = (PostResult) obj;
			parseResult(t);
		}

		@Override
		public void onHeaderException(int what, String url,
				int responseCode, Header[] headers) {}

		@Override
		public void onContentException(int what, String url,
				int responseCode, byte[] responseBody) {}

		private String responseText;
		
		@Override
		public void setContext(byte[] rspData) {
			// A null or empty body leaves responseText unset.
			if (rspData != null && rspData.length != 0) {
				try {
					responseText = new String(rspData, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			DebugLog.logError("BLUE", "CsccPostProtocol got result " + responseText);
		}

		public void parseResult(PostResult t) {
			try {
				// parse JSON
				JSONObject jsonObject = new JSONObject(responseText);
				t.status = jsonObject.getInt("status");
				t.errcode = jsonObject.getInt("errcode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public ResponseCheckRules.CheckRule getResponseType() {
			return ResponseCheckRules.CheckRule.jsonRule;
		}
	}
	
	public PostProtocol() {
	}
	
	/**
	 * Always returns a PostResult; null or empty data returns one with every field at its default,
	 * so shouldRetry is false and getErrorCode gives 999.
	 */
	public PostResult postData(byte[] postDataOriginal, boolean compress,
			long thisPostTime, long lastPostTime, int domainType, boolean ignoreNetMode) {
		PostResult entity = new PostResult();
		if (postDataOriginal == null || postDataOriginal.length == 0) {
			return entity;
		}
		
		// compress data first if needed
		byte[] postDataZipped = postDataOriginal;
		// length is sent as 0 when the data is not compressed, and otherwise as the size before
		// deflating.
		int postDataOriginalSize = 0;
		if (compress) {
			postDataOriginalSize = postDataOriginal.length;
			postDataZipped = compress(postDataOriginal);
		}
		
		// encrypt post body with dynamic key
		byte[] postDataEncrypted =  AesUtil.encrypt(
				CryptManager.getInstance().dynamicKey, postDataZipped);
		
		// prepare post data meta 
		Hashtable<String, Object> paramsMap = new Hashtable<String, Object>();
		// The cookie is CryptManager's session token and the body key is its dynamic key, so both
		// must be set before posting.
		paramsMap.put("cookie", CryptManager.getInstance().sessionToken);
		paramsMap.put("length", postDataOriginalSize);
		// t2 is sent only when a positive previous post time is given.
		if (lastPostTime > 0) {
			paramsMap.put("t2", lastPostTime);
		}
		
		// create request and response package
		paramsMap = SignUtil.signParams(paramsMap, 
				CryptManager.secondaryConfig, CryptManager.tertiaryConfig,
				thisPostTime, postDataEncrypted, true);
		// The encrypted body and thisPostTime are both passed into signing, and that same body is
		// the one sent.
		PostRequest requestPackage = new PostRequest(postDataEncrypted, domainType);
		PostResponse responsePackage = new PostResponse();
		requestPackage.setParams(paramsMap);
		
		// Created outside the try so that finally can release it on every path.
		RequestHelper requestHelper = RequestHelper.create();
	    try {
	    	
	    	if (shouldDisableOffline(ignoreNetMode)) {
	    		DebugLog.logInfo("ericpeng", "CsccPostProtocol set httpClient disableOffline!");
	    		requestHelper.createProxy(true);
	    	}
			requestHelper.execute(requestPackage, (ResponseHandler) responsePackage);
			responsePackage.parseResult(entity);
	    } catch (Exception e) {
			e.printStackTrace();
			// After an exception, status and errcode stay 0, errMsg makes hasError true, and the
			// helper's delay info is kept.
			entity.errMsg = NetworkErrors.getErrorMessage(e);
			entity.response = requestHelper.getDelayInfo();
		} finally {
			requestHelper.release();
		}
		
		return entity;
	}
	
	/**
	 * True only when the caller asked to ignore net mode, the service is offline and the config
	 * switch is enabled.
	 */
	public boolean shouldDisableOffline(boolean ignoreNetMode) {
		return ignoreNetMode && !UserSettings.isServiceOnline() && ConfigManager.getInstance().isEnabled(ConfigKeys.CSCC_IGNORE_OFFLINE_SWITCH);
	}
	
	/**
	 * Deflates with default settings into the zlib format, in 8192-byte steps until the deflater
	 * reports finished; end() frees the deflater's native memory.
	 */
	private byte[] compress(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		
		Deflater compresser = new Deflater();
		compresser.setInput(bytes);
		compresser.finish();

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!compresser.finished()) {
			int n = compresser.deflate(buf);
			output.write(buf, 0, n);
		}
		
		compresser.end();
		return output.toByteArray();
	}
}

/*
 * Performs the key exchange that supplies the upload channel's session data. requestKey joins the
 * device id and a caller-chosen AES key with a tab, RSA-encrypts that with the configured public
 * key, Base64-encodes it as parameter s, signs the parameters and sends a GET through
 * RequestHelper. GenResponse keeps the body text from setContext, and parseResult fills a
 * GenResult with status and errcode. On status 1 it also decrypts the Base64 data field with the
 * same AES key to read the client time, server time, server string and cookie.
 */
package com.zaltatro.common.statistics.cscc.protocol;

import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.BaseRequest2;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.util.SignUtil;
import com.zaltatro.common.statistics.crypto.CryptManager;
import com.zaltatro.common.statistics.cscc.crypto.AesUtil;
import com.zaltatro.common.statistics.cscc.crypto.RsaUtil;
import com.zaltatro.common.utils.ByteUtil;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyGenProtocol {
	
	public KeyGenProtocol() {}
	
	/**
	 * Returns null for an empty key, a failed encryption or a thrown request; an empty or
	 * unparsable reply instead gives a GenResult with status 0.
	 */
	public GenResult requestKey(String aesKey) {
		// if aesKey is empty, return
		GenResult genEntity = null;
		if (TextUtils.isEmpty(aesKey)) {
			return genEntity;
		}
		
		// append imei with aes key, encode with rsa primaryConfig
		String rawS = CryptManager.getInstance().deviceId + "\t" + aesKey;
		// RsaUtil.encrypt returns null on any failure, and the check below turns that into a null
		// result.
		byte[] encodedRawS = RsaUtil.encrypt(rawS, CryptManager.primaryConfig);
		DebugLog.logDebug("BLUE", "encodedRawS is " + ByteUtil.toHexString(encodedRawS));
		
		if (encodedRawS == null || encodedRawS.length == 0) {
			return null;
		}
		
		// encode with base64
		String encodedBase64S = Base64.encodeToString(encodedRawS, Base64.NO_WRAP);
		DebugLog.logDebug("BLUE", "encodedBase64S is " + encodedBase64S);
		// NO_WRAP keeps the encoding on one line, with no newline inside the parameter value.
		if (TextUtils.isEmpty(encodedBase64S)) {
			return null;
		}
		
		// prepare request params
		Hashtable<String, Object> paramsMap = new Hashtable<String, Object>();
		paramsMap.put("s", encodedBase64S);
		
		// create request and response package
		paramsMap = SignUtil.signParams(paramsMap, 
				CryptManager.secondaryConfig, CryptManager.tertiaryConfig,
				System.currentTimeMillis() / 1000, true);
		// The signed parameter table replaces the original and becomes the request's parameters.
		GenRequest requestPackage = new GenRequest();
	    // The handler keeps the AES key so that it can decrypt the reply's data field.
	    GenResponse responsePackage = new GenResponse(aesKey, CryptManager.getInstance().deviceId);
	    requestPackage.setParams(paramsMap);
	    
	    
	    try {
	    	RequestHelper requestHelper = RequestHelper.create();
	    	requestHelper.createProxy(true);
			requestHelper.execute(
					requestPackage, (ResponseHandler) responsePackage);
			// The result is created only after execute returns, so an exception leaves the method
			// returning null.
			genEntity = new GenResult();
			responsePackage.parseResult(genEntity);
	    } catch (Exception e) {
			e.printStackTrace();
		}
		
		return genEntity;
	}
	
	public static class GenResult {
		public int status;
		public int errcode;
		
		/**
		 * Only status 1 counts as success, and the time, string and cookie fields are filled only
		 * then.
		 */
		public boolean isSuccess() {
			return (status == 1);
		}
		
		public long clientTime;
		public long serverTime;
		public String serverStr;
		public String cookie;
	}
	
	private static class GenRequest extends BaseRequest2 {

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
			return "CsccGen";
		}

		@Override
		public ConfigKey getConfigKey() {
			return ConfigKeys.CSCC_GEN_URL;
		}
	}
	
	private static class GenResponse implements ResponseHandler {
		
		@Override
		public void getResponseData(Object obj) {
			// Casts, so the object passed in must be a GenResult.
			GenResult t = (GenResult) obj;
			parseResult(t);
		}

		@Override
		public void onHeaderException(int what, String url,
				int responseCode, Header[] headers) {}

		@Override
		public void onContentException(int what, String url,
				int responseCode, byte[] responseBody) {}

		private String responseText;
		
		public GenResponse(String aesKey, String imeiEncrypted) {
			this.aesKey = aesKey;
			this.imeiEncrypted = imeiEncrypted;
		}
		
		@Override
		public void setContext(byte[] rspData) {
			// An empty body leaves responseText null, which parseResult treats as nothing to
			// parse.
			if (rspData == null || rspData.length == 0) {
				return;
			}
			
			try {
				responseText = new String(rspData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		
		private String aesKey;
		private String imeiEncrypted;
		
		public void parseResult(GenResult t) {
			if (TextUtils.isEmpty(responseText)) {
				return;
			}
			
			try {
				// parse JSON
				JSONObject jsonObject = new JSONObject(responseText);
				// getInt throws JSONException for a missing key, and parsing stops with the fields
				// set so far.
				t.status = jsonObject.getInt("status");
				t.errcode = jsonObject.getInt("errcode");
				
				// data holds Base64 of ciphertext made with the AES key sent in this request.
				if (t.isSuccess()) {
					// decode from base64
					byte[] dataAesEncrypted = Base64.decode(jsonObject.getString("data"), Base64.NO_WRAP);
					// decrypt with aesKey
					String decryptedString = AesUtil.decrypt(aesKey, dataAesEncrypted);
					
					// All four keys must be present, or parsing stops at the first one that is
					// missing.
					JSONObject dataObject = new JSONObject(decryptedString);
					t.clientTime = dataObject.getLong("clienttime");
					t.serverTime = dataObject.getLong("servertime");
					t.serverStr = dataObject.getString("serverstr");
					t.cookie = dataObject.getString("cookie");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public ResponseCheckRules.CheckRule getResponseType() {
			return ResponseCheckRules.CheckRule.jsonRule;
		}

	}
}

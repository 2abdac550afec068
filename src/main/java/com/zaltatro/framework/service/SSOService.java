/*
 * Bound service that gives other apps a token for the logged-in user. requestToken checks that
 * auto-login is on and that the package named in the request belongs to the calling uid. Then, on
 * a worker thread, it compares that package's local signature with the hash a server returns for
 * its encrypted name. Only when all three checks pass does requestThirdToken post the app id and
 * key with the user's encrypted token and send user name, id and third token to the listener. Each
 * failure instead reports an error code through the listener.
 */
package com.zaltatro.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.ResponseCheckRules;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.useraccount.auth.AccountUtil;
import com.zaltatro.common.useraccount.utils.ParamEncryptUtil;
import com.zaltatro.common.useraccount.util.RsaCipher;
import com.zaltatro.common.userinfo.entity.UserToken;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SignatureUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SSOService extends Service{

	/**
	 * One binder serves every client; onBind returns this instance.
	 */
	private ISSOService.SSOServiceStub binder = new ISSOService.SSOServiceStub() {

        @Override
        public void exit() throws RemoteException {
        	// Ends the hosting process with status 0 at once.
        	System.exit(0);
        }

        @Override
        public void requestToken(String jsonStr, ISSOListener listener) throws RemoteException {
        	
        	// With auto-login off, only error 2 is sent.
        	if (!SettingPrefs.getInstance().isLoveAutoLogin()) {
        		notifyError(listener, 2);
        	}
        	else
        	{
	        	// Must be read here on the binder thread, because inside the worker thread below
	        	// it would no longer report the caller's uid.
	        	int callingUid = Binder.getCallingUid();
	        	boolean callerMatches = false;
	        	// Each request keeps its own caller's values, so concurrent requests don't mix them.
	        	String appId = null, appKey = null, packageName = null, encryptedPackageName = null;
	        	// Failures are swallowed. If isCallingPackage already returned true and a later
	        	// step throws, callerMatches stays true and the encrypted name stays null.
	        	try{
	        		JSONObject jsonObject = new JSONObject(jsonStr);
	        		appId = jsonObject.getString("appId");
	        		appKey = jsonObject.getString("appKey");
	        		
	        		RsaCipher rsa = new RsaCipher();
	        		packageName = jsonObject.getString("packageName");
	        		callerMatches = isCallingPackage(packageName, callingUid);
	        		// The cipher key is the first eight characters of Md5Util.md5(appKey), encoded
	        		// as UTF-8 bytes.
	        		encryptedPackageName = rsa.encrypt(packageName, 
	        				SSOService.Md5Util.md5(appKey).substring(0, 8).getBytes("UTF-8"));
	        		DebugLog.logInfoDefault("--packageName--des-" + encryptedPackageName);
	        	}
	        	catch (Exception e) {
				}
	        	
	        	// A package the calling uid does not own gets error 1 before any network work
	        	// starts.
	        	if (!callerMatches) {
	        		notifyError(listener, 1);
	        		return;
	        	}
	        	// Copies this request's values into finals for the worker thread to capture.
	        	final String pkg = packageName, encryptedPkg = encryptedPackageName, id = appId, key = appKey;
	        	
	        	// Network calls run off the binder thread, so requestToken returns before the
	        	// listener hears anything.
	        	new Thread(new Runnable() {
					
					@Override
					public void run() {
						if (verifySignature(pkg, encryptedPkg)) {
		        			requestThirdToken(listener, id, key);
						}
						else {
							notifyError(listener, 1);
						}
					}
				}).start();
        	}
        	
        }
	};
	
	/**
	 * result becomes null on any request or parse exception, and that gives error 0. Status 1 with
	 * a data JSON gives the token callback, and any other status gives error 0.
	 */
	private void requestThirdToken(ISSOListener listener, String appId, String appKey) {
		SSOResult result = new SSOResult();
        ThirdTokenRequest receiver = new ThirdTokenRequest();
        receiver.appId = appId;
        receiver.appKey = appKey;
        // The params table must exist before execute, because getPostRequestEntity writes into it.
        receiver.setParams(new Hashtable<String, Object>());
        ResponseHandler responsePackage=new SSOResponseParser();
		try {
			RequestHelper requestHelper = RequestHelper.create();
			requestHelper.execute(receiver, responsePackage);
			responsePackage.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		if (result != null) {
			if (result.status == 1) { // 获取 third token 成功
				
				try {
					// data must be a JSON string; missing userid or third_token become empty
					// strings through optString, and data that is null or not JSON gives error 0.
					JSONObject thirdObject = new JSONObject(result.data); 
					
					JSONObject backJsonObject = new JSONObject();
					backJsonObject.put("userName", SettingPrefs.getInstance().getLoveUserName());
					backJsonObject.put("userId", thirdObject.optString("userid"));
					backJsonObject.put("token", thirdObject.optString("third_token"));
					
					String jsonString = backJsonObject.toString();
					
					notifyToken(listener, jsonString);
				} catch (Exception e) {
					notifyError(listener, 0);
				}
			}
			else {
				notifyError(listener, 0); // failed
			}
		}
		else {
			notifyError(listener, 0); // failed
		}
	}

    /**
     * Skips a null listener and swallows any callback failure, so a dead client cannot break the
     * worker thread.
     */
    void notifyError(ISSOListener listener, int error) {
        if (listener != null) {
            try {
                listener.onError(error);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Catches only RemoteException, which it prints.
     */
    void notifyToken(ISSOListener listener, String jsonStr) {
	    if (listener != null) {
	    	try {
	    		listener.onToken(jsonStr);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    }
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * True only for an exact, case-sensitive match among the packages sharing the uid, so a uid
	 * mapped to "a.b" and "c.d" accepts "c.d" but not "C.D". A null name or an unknown uid gives
	 * false.
	 */
	private boolean isCallingPackage(String packageName, int uid) {
		if (packageName == null) {
			return false;
		}
		String[] packages = getPackageManager().getPackagesForUid(uid);
		if (packages == null) {
			return false;
		}
		for (String pkg : packages) {
			if (packageName.equals(pkg)) {
				return true;
			}
		}
		return false;
	}

    /**
     * True only when the server answers status 1 with data equal to the local signature, ignoring
     * case. A failed request, another status or null data gives false, and a null local signature
     * never matches.
     */
    private boolean verifySignature(String packageName, String encryptedPackageName)
    {
    	boolean isok = false;
    	String localSign = SignatureUtil.getPackageSignature(getBaseContext(), packageName);
    	DebugLog.logInfoDefault("localSign: " + localSign);
    	
    	SSOResult result = new SSOResult();
        PackageHashRequest receiver = new PackageHashRequest();
        receiver.encryptedPackageName = encryptedPackageName;
        receiver.setParams(new Hashtable<String, Object>());
        ResponseHandler responsePackage = new SSOResponseParser();
		try {
			RequestHelper requestHelper = RequestHelper.create();
			requestHelper.execute(receiver, responsePackage);
			responsePackage.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		if (result != null) {
			if (result.status == 1) {
				String onlineSign = result.data;
				DebugLog.logInfoDefault("onlineSign: " + onlineSign);
				if (onlineSign != null && onlineSign.equalsIgnoreCase(localSign)) {
					isok = true;
				}
			} else {
				isok = false;
			}
		} else {
			isok = false;
		}
		
		return isok;
    }
    
    /**
     * Posts params as JSON, with the encrypted package name under package_name.
     * getPostRequestEntity returns null if the entity cannot be built.
     */
    class PackageHashRequest extends BaseRequest
    {
        String encryptedPackageName;

        @Override
        public HttpEntity getPostRequestEntity()
        {        	
            // Writes into the table set by setParams, which must be called first.
            params.put("package_name", encryptedPackageName);

            StringEntity entity = null;
            try {
                entity = new StringEntity(AccountUtil.toJson2(new HashMap<String, Object>(params)));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        public String getGetRequestParams()
        {
            return "";
        }

        @Override
        public String getRequestType()
        {
            return "POST";
        }

        @Override
        public String getRequestModuleName()
        {
            return "game";
        }

        @Override
        public String getUrl()
        {
            return "http://resource.service.example/v1/get_package_hash";
        }

    }
	
    /**
     * Builds the token request from the stored account. userid is sent in clear. The user token
     * and a timestamp in seconds are encrypted under the account key, and the third-party app id
     * and key are encrypted the same way under third_content.
     */
    class ThirdTokenRequest extends BaseRequest
    {
        String appId;
        String appKey;

    	@Override
    	public HttpEntity getPostRequestEntity()
        {
        	
            // Needs a logged-in account, because the returned entity is read field by field and a
            // null one throws here.
            UserToken tokenUidEntity = UserSettings.getUserAccountEntity();
            params.put("userid", tokenUidEntity.userId);
            
            
            HashMap<String, Object> hash_1 = new HashMap<String, Object>();
            // Seconds, not milliseconds: 12345 ms becomes 12.
            long clientTime = System.currentTimeMillis() / 1000;
            hash_1.put("clienttime", clientTime);
            hash_1.put("token", tokenUidEntity.token);
            
            String info_1 = AccountUtil.toJson2(hash_1);
            String crypt_info_1 = ParamEncryptUtil.encrypt(info_1, ConfigManager.getInstance().getConfig(ConfigKeys.ACCOUNT_ENCRYPT_KEY));
            params.put("", crypt_info_1);
            
            
            HashMap<String, Object> hash_2 = new HashMap<String, Object>();
            
            hash_2.put("third_appid", appId);
            hash_2.put("third_appkey", appKey);

            String info_2 = AccountUtil.toJson2(hash_2);
            String crypt_info_2 = ParamEncryptUtil.encrypt(info_2, ConfigManager.getInstance().getConfig(ConfigKeys.ACCOUNT_ENCRYPT_KEY));
            
            params.put("third_content", crypt_info_2);

            String json = AccountUtil.toJson2(new HashMap<String, Object>(params));
            StringEntity entity = null;

            try {
                entity = new StringEntity(json);
                
                DebugLog.logInfoDefault("json: " + json);
                
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        public String getGetRequestParams()
        {
            return "";
        }

        @Override
        public String getRequestType()
        {
            return "POST";
        }

        @Override
        public String getRequestModuleName()
        {
            return "User";
        }

        @Override
        public String getUrl()
        {
            return "http://token.user.example/v1/get_third_token";
        }
    }
    
	/**
	 * setContext stores the raw body as text, and getResponseData then fills an SSOResult from it.
	 * The stored text stays from one call to the next, so each request uses its own parser.
	 */
	class SSOResponseParser implements ResponseHandler {
		
		private String responseText;

		@Override
		public void getResponseData(Object response) {
			parseResult((SSOResult) response);
		}

		@Override
		public ResponseCheckRules.CheckRule getResponseType() {
			return ResponseCheckRules.CheckRule.jsonRule;
		}

		@Override
		public void setContext(byte[] content) {
			// A null or empty body leaves responseText unset, so parseResult returns and the
			// result keeps status 0.
			if (content != null && content.length > 0) {
				try {
					responseText = new String(content, "UTF-8");
					DebugLog.logInfoDefault("SSOService: response length " + responseText.length());
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Header and content errors are not recorded; the result keeps its default status 0.
		 */
		@Override
		public void onHeaderException(int code, String msg, int statusCode,
				Header[] responseHeaders) {

		}

		@Override
		public void onContentException(int code, String msg, int statusCode,
				byte[] responseBody) {

		}

		/**
		 * status and error_code are required ints. If one is missing, the exception is swallowed
		 * and only the fields set before it are kept. data is copied only when non-empty, so an
		 * absent data stays null.
		 */
		public void parseResult(SSOResult result) {
			if (responseText == null || TextUtils.isEmpty(responseText))
				return;
			
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(responseText);
				result.status = jsonObj.getInt("status");
				result.errorCode = jsonObj.getInt("error_code");
				if (!TextUtils.isEmpty(jsonObj.optString("data"))) {
					result.data = jsonObj.getString("data");
				}
			} catch (Exception e) {

			}

		}

	}

	
	/**
	 * Defaults read as failure: status 0 and null data until parseResult sets them.
	 */
	public class SSOResult {
		public int status = 0;
		public int errorCode = 0;
		public String data = null;
	}

	/**
	 * Hex digest helper that derives the cipher key from the app key.
	 */
	public static class Md5Util {

		private static char[] hexDigits = {};

		/**
		 * Any failure returns an empty string instead of throwing; getBytes uses the platform
		 * default charset.
		 */
		public static String md5(String input) {
			String val = "";
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("");
				messageDigest.update(input.getBytes());
				val = toHex(messageDigest.digest());
			} catch (Exception e) {
			}
			
			return val;
		}

		/**
		 * Each byte becomes two characters, high nibble first, looked up in hexDigits: byte 0x3A
		 * uses index 3 and then index 10.
		 */
		public static String toHex(byte[] bytes) {

			StringBuilder ret = new StringBuilder(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++) {
				ret.append(hexDigits[(bytes[i] & 0xF0) >>> 4]);
				ret.append(hexDigits[bytes[i] & 0x0F]);
			}
			return ret.toString();
		}

	}
}

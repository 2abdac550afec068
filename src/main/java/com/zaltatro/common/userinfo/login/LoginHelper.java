/*
 * Stores per-user login entries and the current login token, and reports token problems as
 * exception statistics. Per-name entries go into the LOGINUSERSINFO preferences: the name itself
 * keys the password or token string, name+"uid" the user id and name+"img" an image string. The
 * current token and user id are kept as one JSON string in LoginSetting, behind its auto-login
 * flag. saveToken sets that flag and clearToken unsets it, and getLoginToken reads the JSON only
 * while the flag is on. Saving an empty token, or clearing it, sends a token-null report
 * asynchronously.
 */
package com.zaltatro.common.userinfo.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.upload.AbstractExceptionRequest;
import com.zaltatro.common.statistics.upload.ExceptionData;
import com.zaltatro.common.useraccount.entity.ExceptionCodes;
import com.zaltatro.common.userinfo.entity.UserToken;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.setting.storage.LoginSetting;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {

	private static LoginHelper instance;
	
	private final String tag = "LoginHelper";
	
	private final String loginUsersPrefName = "LOGINUSERS";
	private final String loginUsersInfoPrefName = "LOGINUSERSINFO";
	
	private final String tokenUidKey = "token_uid";
	private final String uidKey = "uid";
	private final String imgKey = "img";
	private final String kgOpenKey = "kgopen";
	private final String tokenUidStoreKey = "tokenuid";
	
	private SharedPreferences loginUsersPrefs;
	private SharedPreferences.Editor loginUsersEditor;
	
	private SharedPreferences loginUsersInfoPrefs;
	private SharedPreferences.Editor loginUsersInfoEditor;

	private LoginHelper() {
		loginUsersPrefs = KGCommonApplication.getAppContext().getSharedPreferences(loginUsersPrefName,
				Context.MODE_PRIVATE);
		loginUsersInfoPrefs = KGCommonApplication.getAppContext().getSharedPreferences(loginUsersInfoPrefName,
				Context.MODE_PRIVATE);
		// One editor per preferences file is created here and shared by every later save.
		loginUsersEditor = loginUsersPrefs.edit();
		loginUsersInfoEditor = loginUsersInfoPrefs.edit();
	}

	/**
	 * Lazily creates the single instance on first call; the application context must already be
	 * available then.
	 */
	public static synchronized LoginHelper getInstance() {
		if (instance == null) {
			instance = new LoginHelper();
		}
		return instance;
	}

	
	/**
	 * 登录页面用户输入的用户名和密码需要缓存到LOGINUSERSINFO中
	 * 
	 * @param name
	 * @param passwd
	 * @param uid
	 * @param img
	 */
	public void saveLoginUser(String name, String passwd, int uid, String img) {
		
		if(TextUtils.isEmpty(name)){
			return;
		}
		
		// A second save under the same name overwrites the earlier password, uid and image.
		loginUsersInfoEditor.putString(name, passwd);
		loginUsersInfoEditor.putInt(name+uidKey, uid);
		// An empty img leaves any image saved earlier for this name in place.
		if(!TextUtils.isEmpty(img)){
			loginUsersInfoEditor.putString(name+imgKey, img);
		}
		loginUsersInfoEditor.commit();
		DebugLog.logError(tag, "---saveLoginUserInfo---name:"+name+"|uid:"+uid+"|img:"+img);
		
		// The value stored under the name is what getTokenByName returns; an empty one is still
		// saved, then reported.
		if(TextUtils.isEmpty(passwd)){
			reportTokenNull();
		}
	}
	
	
	
	public int getUidByName(String name){
		int uid = 0;
		if(!TextUtils.isEmpty(name)){
			// Gives 0 both for a name that was never saved and, through the check above, for an
			// empty name.
			uid = loginUsersInfoPrefs.getInt(name+uidKey, 0);
			DebugLog.logError(tag, "---getUserIdByName---name:"+name+"|uid:"+uid);
		}
		return uid;
	}
	
	public String getTokenByName(String name){
		String token = "";
		if(TextUtils.isEmpty(name)){
			return token;
		}else{
			// Reads the key that saveLoginUser writes passwd under; unknown names give an empty
			// string.
			token = loginUsersInfoPrefs.getString(name, "");
			DebugLog.logError(tag, "---getUserTokenByName---name:"+name);
		}
		return token;
	}
	
	
	/**
	 * 用来缓存登录用户的token和userId
	 * @param token
	 */
	public void saveToken(String token, int uid){
		// The token and uid are stored as a JSON object with keys token and userId, the same keys
		// that getLoginToken parses.
		JSONObject tokenuid = new JSONObject();
		try {
			tokenuid.put("token", token);
			tokenuid.put("userId", uid);
			LoginSetting.getInstance().setTokenUid(tokenuid.toString());
			LoginSetting.getInstance().setAutoLogin(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// An empty token is still stored and auto-login is still turned on before the report.
		if(TextUtils.isEmpty(token)){
			reportTokenNull();
		}
	}
	
	
	public void clearToken(){
		LoginSetting.getInstance().remove("key_token_uid");
		// With auto-login off, getLoginToken returns the empty defaults even if a token string
		// remains stored.
		LoginSetting.getInstance().setAutoLogin(false);
		// Reported on every clear, including deliberate ones.
		reportTokenNull();
	}
	
	
	public UserToken getLoginToken(){
		UserToken entity = new UserToken();
		// The result keeps its defaults (0 and empty) when auto-login is off, nothing is stored or
		// parsing fails; a missing key also falls back to its default.
		boolean isAutoLogin = LoginSetting.getInstance().isAutoLogin();
		if(isAutoLogin){
			String tokenuid = LoginSetting.getInstance().getTokenUid();
			if(!TextUtils.isEmpty(tokenuid)){
				try {
					JSONObject json = new JSONObject(tokenuid);
					entity.token = json.optString("token", "");
					entity.userId = json.optInt("userId", 0);
				} catch (JSONException e) {
					e.printStackTrace();
					// The raw stored string is sent with the report.
					reportTokenParseError(tokenuid);
				}
			}
		}
		return entity;
	}
	

	//对token解析出现异常情况的上报
	public void reportTokenParseError(String key){
		ExceptionData data = new ExceptionData(0, 1202001);
		// The new Throwable is created only so the caller's stack trace goes into the report text.
		data.setContent("DataJsonException---tokenuid:" + key + "---StackTrace:" + Log.getStackTraceString(new Throwable()));
		AbstractExceptionRequest exceptionRequest = new AbstractExceptionRequest(KGCommonApplication.getAppContext(), data) {
			@Override
			protected boolean isReady() {
				return false;
			}
			
		};
		StatisticsSender.sendAsync(exceptionRequest); //执行数据统计上报
	}
	
	
	//token得到的userid或者token内容不一致的异常
	public void reportTokenDiff(int oldUserId, int newUserId, String oldToken, String newToken){
		ExceptionData data = new ExceptionData(0, 1202001);
		// Sends only the token lengths and whether the two tokens match, never the token strings.
		data.setContent("DataHasDiff---oldUserId:" + oldUserId + "---newUserId:" + newUserId + "---tokenSame:" + TextUtils.equals(oldToken, newToken) + "---oldTokenLen:" + (oldToken == null ? 0 : oldToken.length()) + "---newTokenLen:" + (newToken == null ? 0 : newToken.length()) + "---StackTrace:" + Log.getStackTraceString(new Throwable()));
		AbstractExceptionRequest exceptionRequest = new AbstractExceptionRequest(KGCommonApplication.getAppContext(), data) {
			@Override
			protected boolean isReady() {
				return false;
			}
			
		};
		StatisticsSender.sendAsync(exceptionRequest); //执行数据统计上报
	}
	
	
	
	//token被置空时的上报
	public void reportTokenNull(){
		// Unlike the other two reports, this one uses the single-argument ExceptionData
		// constructor with the code from ExceptionCodes.
		ExceptionData data = new ExceptionData(ExceptionCodes.setTokenNullErrorCode);
		// The user id is read from UserSettings when the report is built.
		data.setContent("SetTokenNull---UserId-" + UserSettings.getCurrentUserId() + "---StackTrace-" + Log.getStackTraceString(new Throwable())); 
		AbstractExceptionRequest exceptionRequest = new AbstractExceptionRequest(KGCommonApplication.getAppContext(), data) {
			@Override
			protected boolean isReady() {
				return false;
			}
			
		};
		StatisticsSender.sendAsync(exceptionRequest); //执行数据统计上报
	}
	

}

/*
 * Static accessors for process-wide settings and session values. Most of them store and read a
 * numbered slot in the GlobalVariableManager singleton, passing a default for the unset case. The
 * user id and token getters add a fallback chain through SettingPrefs auto-login data and
 * LoginHelper lookups by name. getUserAccountEntity reconciles those stored values with
 * LoginHelper's login token and reports mismatches. clearUserSession resets the session slots, and
 * the VIP time getters turn stored date text into epoch milliseconds.
 */
package com.zaltatro.common.environment;

import android.text.TextUtils;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.entity.UnicomServerStatus;
import com.zaltatro.common.entity.FxUserInfoEntity;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.useraccount.crypto.RsaCipher;
import com.zaltatro.common.userinfo.login.LoginHelper;
import com.zaltatro.common.userinfo.entity.UserToken;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class UserSettings {
  /**
   * Like most methods here, this is a single read or write of one numbered slot; the getters'
   * second argument is passed as the default.
   */
  public static void setTip(int tip) {
    GlobalVariableManager.getInstance().setInt(2, tip);
  }
  
  public static void setFeatureEnabled(boolean enable) {
    GlobalVariableManager.getInstance().setBoolean(3, enable);
  }
  
  public static boolean isFeatureEnabled() {
    return GlobalVariableManager.getInstance().getBoolean(3, false);
  }
  
  public static void setUnicomServerStatus(UnicomServerStatus serverStatus) {
    GlobalVariableManager.getInstance().setUnicomServerStatus(4, serverStatus);
  }
  
  public static UnicomServerStatus getUnicomServerStatus() {
    UnicomServerStatus serverStatus = GlobalVariableManager.getInstance().getUnicomServerStatus(4, new UnicomServerStatus());
    return serverStatus;
  }
  
  /**
   * When slot 8 holds 0 and auto-login is on, it tries the saved SettingPrefs user id, and if that
   * is also 0, a LoginHelper lookup by the saved user name when that name is non-empty. Returns 0
   * when every step comes up empty.
   */
  public static int getUserId() {
    int userid = GlobalVariableManager.getInstance().getInt(8, 0);
    if (userid == 0 && SettingPrefs.getInstance().isLoveAutoLogin()) {
      userid = SettingPrefs.getInstance().getUserId();
      if (userid == 0) {
        String loveName = SettingPrefs.getInstance().getLoveUserName();
        if (!TextUtils.isEmpty(loveName))
          userid = LoginHelper.getInstance().getUidByName(loveName); 
      } 
    } 
    return userid;
  }
  
  /**
   * Prefers the id on LoginHelper's login token; when that is 0 it takes getUserId(), and with
   * auto-login on and a positive id it writes that id into the token's userId before returning it.
   */
  public static int getCurrentUserId() {
    UserToken entity = LoginHelper.getInstance().getLoginToken();
    if (entity.userId == 0) {
      int uid = getUserId();
      if (SettingPrefs.getInstance().isLoveAutoLogin() && uid > 0)
        entity.userId = uid; 
    } 
    return entity.userId;
  }
  
  /**
   * An empty or null token is still stored, but is also reported to LoginHelper.
   */
  public static void setToken(String token) {
    GlobalVariableManager.getInstance().setString(13, token);
    if (TextUtils.isEmpty(token))
      LoginHelper.getInstance().reportTokenNull(); 
  }
  
   /**
    * Reconciles the stored id and token with LoginHelper's login token, using a new UserToken when
    * that is null.
    */
   public static UserToken getUserAccountEntity() {
    int userid = getUserId();
    String token = getToken();
    UserToken entity = LoginHelper.getInstance().getLoginToken();
    if (entity == null)
      entity = new UserToken(); 
    // Three cases: a token that already has both fields is kept and any mismatch with the stored
    // pair is reported; an empty token gets the stored pair copied in when auto-login is on and
    // both stored values are set; otherwise, if only the stored token is non-empty, the difference
    // is reported without copying.
    if (!TextUtils.isEmpty(entity.token) && entity.userId > 0) {
      if (userid != entity.userId || !entity.token.equals(token))
        LoginHelper.getInstance().reportTokenDiff(userid, entity.userId, token, entity.token); 
    } else if (SettingPrefs.getInstance().isLoveAutoLogin() && userid > 0 && !TextUtils.isEmpty(token) && entity.userId == 0 && TextUtils.isEmpty(entity.token)) {
      entity.userId = userid;
      entity.token = token;
    } else if (TextUtils.isEmpty(entity.token) && !TextUtils.isEmpty(token)) {
      LoginHelper.getInstance().reportTokenDiff(userid, entity.userId, token, entity.token);
    } 
    return entity;
  }
  
  /**
   * Same fallback shape as getUserId: slot 13, then with auto-login on the saved sign from
   * SettingPrefs, then a LoginHelper lookup by the saved user name.
   */
  public static String getToken() {
    String token = GlobalVariableManager.getInstance().getString(13, "");
    if (TextUtils.isEmpty(token) && SettingPrefs.getInstance().isLoveAutoLogin()) {
      token = SettingPrefs.getInstance().getLoveSign();
      if (TextUtils.isEmpty(token)) {
        String loveName = SettingPrefs.getInstance().getLoveUserName();
        if (!TextUtils.isEmpty(loveName))
          token = LoginHelper.getInstance().getTokenByName(loveName); 
      } 
    } 
    return token;
  }
  
  /**
   * Prefers the login token's own token; an empty one is filled from getToken() only when
   * auto-login is on and that value is non-empty.
   */
  public static String getCachedToken() {
    UserToken entity = LoginHelper.getInstance().getLoginToken();
    if (TextUtils.isEmpty(entity.token)) {
      String token = getToken();
      if (SettingPrefs.getInstance().isLoveAutoLogin() && !TextUtils.isEmpty(token))
        entity.token = token; 
    } 
    return entity.token;
  }
  
  public static void refreshBackgroundConfig() {
    BackgroundServiceUtil.updateConfig();
  }
  
  public static void setConfigUpdate(boolean isConfigUpdate) {
    GlobalVariableManager.getInstance().setBoolean(20, isConfigUpdate);
  }
  
  public static boolean isConfigUpdate() {
    return GlobalVariableManager.getInstance().getBoolean(20, false);
  }
  
  public static void setCanUseNetService(boolean canUseNetService) {
    GlobalVariableManager.getInstance().setBoolean(19, canUseNetService);
  }
  
  public static void setIpJudged(boolean hasJudgeIP) {
    GlobalVariableManager.getInstance().setBoolean(18, hasJudgeIP);
  }
  
  public static boolean isIpJudged() {
    return GlobalVariableManager.getInstance().getBoolean(18, false);
  }
  
  public static boolean canUseNetService() {
    // Defaults to true, so the net service counts as usable until false is stored.
    return GlobalVariableManager.getInstance().getBoolean(19, true);
  }
  
  public static boolean isServiceOnline() {
    return CommonServiceUtil.isOnline();
  }
  
  public static void setSendStatis(boolean isSendStatis) {
    GlobalVariableManager.getInstance().setBoolean(31, isSendStatis);
  }
  
  public static boolean isSendStatis() {
    // True if either the stored flag or AppInfoUtils.shouldSendStatis() says so; storing false
    // cannot turn it off while the latter is true.
    return (GlobalVariableManager.getInstance().getBoolean(31, false) || AppInfoUtils.shouldSendStatis());
  }
  
  public static FxUserInfoEntity getFanxingUserInfo() {
    return GlobalVariableManager.getInstance().getFxUserInfo(15, FxUserInfoEntity.newEmptyInstance());
  }
  
  public static void setFanxingUserInfo(FxUserInfoEntity entity) {
    GlobalVariableManager.getInstance().setFxUserInfo(15, entity);
  }
  
  public static int getFanxingId() {
    return GlobalVariableManager.getInstance().getInt(14, 0);
  }
  
  public static void setFanxingId(int fanxingId) {
    GlobalVariableManager.getInstance().setInt(14, fanxingId);
  }
  
  public static boolean isCover() {
    return GlobalVariableManager.getInstance().getBoolean(22, false);
  }
  
  public static void setCover(boolean isCover) {
    GlobalVariableManager.getInstance().setBoolean(22, isCover);
  }
  
  /**
   * Goes through getCurrentUserId, so it can also write a fallback id into the login token.
   */
  public static boolean hasUserId() {
    return (getCurrentUserId() > 0);
  }
  
  public static boolean isAutoLogin() {
    return GlobalVariableManager.getInstance().getBoolean(16, false);
  }
  
  public static void setOldVersion(int oldVersion) {
    GlobalVariableManager.getInstance().setInt(21, oldVersion);
  }
  
  public static int getSavedOldVersion() {
    return GlobalVariableManager.getInstance().getInt(21, 0);
  }
  
  /**
   * Clears LoginHelper's token first, then resets the session slots: the user id and four other
   * ints to 0, the token and five other strings to null, three booleans to false and slot 36 to
   * the string "0".
   */
  public static void clearUserSession() {
    LoginHelper.getInstance().clearToken();
    GlobalVariableManager.getInstance().setInt(8, 0);
    GlobalVariableManager.getInstance().setString(13, null);
    GlobalVariableManager.getInstance().setString(7, null);
    GlobalVariableManager.getInstance().setString(9, null);
    GlobalVariableManager.getInstance().setString(10, null);
    GlobalVariableManager.getInstance().setString(11, null);
    GlobalVariableManager.getInstance().setString(12, null);
    GlobalVariableManager.getInstance().setBoolean(23, false);
    GlobalVariableManager.getInstance().setBoolean(28, false);
    GlobalVariableManager.getInstance().setInt(25, 0);
    GlobalVariableManager.getInstance().setInt(49, 0);
    GlobalVariableManager.getInstance().setBoolean(29, false);
    GlobalVariableManager.getInstance().setString(36, "0");
    GlobalVariableManager.getInstance().setInt(35, 0);
    GlobalVariableManager.getInstance().setInt(39, 0);
  }
  
  public static String getSecondaryToken() {
    return GlobalVariableManager.getInstance().getString(9, "");
  }
  
  public static String getUserName() {
    String userName = GlobalVariableManager.getInstance().getString(7, "");
    // clearUserSession stores null in slot 7, so the value read back can be null; this turns it
    // into "".
    if (userName == null)
      userName = ""; 
    return userName;
  }
  
  public static boolean isVip() {
    int vipType = getVipType();
    // Counts types 1 to 4 and 6 as VIP; 0, 5 and the unset default 65530 all give false.
    return ((vipType > 0 && vipType < 5) || vipType == 6);
  }
  
  public static int getVipType() {
    return GlobalVariableManager.getInstance().getInt(25, 65530);
  }
  
  // Returns the stored begin date as epoch milliseconds, the raw value if it can't be parsed, or "0" if unset.
  public static String getVipBeginTime() {
    String vipbegin = GlobalVariableManager.getInstance().getString(26, null);
    if (vipbegin != null && !"".equals(vipbegin)) {
      // A new SimpleDateFormat per call, parsing in the device's default time zone, so the same
      // stored text can yield different milliseconds in different zones.
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      try {
        long begin = dateFormat.parse(vipbegin).getTime();
        vipbegin = String.valueOf(begin);
      } catch (ParseException e) {
      
      }
    } else {
      vipbegin = "0";
    } 
    return vipbegin;
  }
  
  /**
   * Same conversion as getVipBeginTime, for slot 27: empty or null gives "0", text that parses
   * gives epoch milliseconds, anything else is returned unchanged.
   */
  public static String getVipExpireTime() {
    String vipexpire = GlobalVariableManager.getInstance().getString(27, null);
    if (TextUtils.isEmpty(vipexpire)) {
      vipexpire = "0";
    } else {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      try {
        long begin = dateFormat.parse(vipexpire).getTime();
        vipexpire = String.valueOf(begin);
      } catch (ParseException parseException) {}
    } 
    return vipexpire;
  }
  
  /**
   * Unlike the two date getters, the value is returned as stored with no parsing; only null or ""
   * becomes "0".
   */
  public static String getVipCheckoutTime() {
    String vipcheckout = GlobalVariableManager.getInstance().getString(24, null);
    if (vipcheckout == null || "".equals(vipcheckout))
      vipcheckout = "0"; 
    return vipcheckout;
  }
  
  public static boolean isValidVipType() {
    // True only for 1 to 4; clearUserSession resets slot 39 to 0, which gives false.
    return (getOpenVipType() > 0 && getOpenVipType() < 5);
  }
  
  public static int getOpenVipType() {
    return GlobalVariableManager.getInstance().getInt(39, 0);
  }
  
  public static boolean isNotifiedFlagSet() {
    return GlobalVariableManager.getInstance().getBoolean(29, false);
  }
  
  public static void setNotifiedFlag(boolean notified) {
    GlobalVariableManager.getInstance().setBoolean(29, notified);
  }
  
  public static String getDeviceId() {
    return CommonServiceUtil.getDeviceId();
  }
  
  public static int getTraceCounter() {
    return GlobalVariableManager.getInstance().getInt(32, 0);
  }
  
  public static void incrementTraceCounter() {
    int num = GlobalVariableManager.getInstance().getInt(32, 0);
    GlobalVariableManager.getInstance().setInt(32, ++num);
  }
  
  /**
   * Returns the stored ciphertext as setRsaAuth wrote it; getDecryptedAuth gives the decrypted
   * value.
   */
  public static String getRsaAuth() {
    return GlobalVariableManager.getInstance().getString(5, null);
  }
  
  public static void setRsaAuth(String auth) {
    // Encrypts with the shared RsaCipher.key before storing, so what this method stores is the
    // encrypted form.
    RsaCipher rsaCipher = new RsaCipher();
    auth = rsaCipher.encrypt(auth, RsaCipher.key);
    GlobalVariableManager.getInstance().setString(5, auth);
  }
  
  // Falls back to the bundled encrypted auth resource when nothing is stored.
  public static String getDecryptedAuth() {
    String encAuth = getRsaAuth();
    RsaCipher rsaCipher = new RsaCipher();
    String authData = null;
    if (!TextUtils.isEmpty(encAuth)) {
      // Decrypts with the same RsaCipher.key that setRsaAuth encrypts with, so the two must keep
      // using one key.
      authData = rsaCipher.decrypt(encAuth, RsaCipher.key);
    } else {
      authData = rsaCipher.decrypt(KGCommonApplication.getAppContext().getResources().getString(AppResources.StringIds.unicom_auth_des), RsaCipher.key);
    } 
    return authData;
  }
  
  public static int getStatus1() {
    return GlobalVariableManager.getInstance().getInt(1, 0);
  }
  
  public static void setStatus1(int status) {
    GlobalVariableManager.getInstance().setInt(1, status);
  }
  
  public static int getCount33() {
    return GlobalVariableManager.getInstance().getInt(33, 0);
  }
  
  public static void setCount33(int num) {
    GlobalVariableManager.getInstance().setInt(33, num);
  }
  
  public static boolean isAppForeground() {
    // Defaults to true, so the app counts as in the foreground until false is stored.
    return GlobalVariableManager.getInstance().getBoolean(40, true);
  }
  
  public static void setAppForeground(boolean foreground) {
    GlobalVariableManager.getInstance().setBoolean(40, foreground);
  }
  
  public static void setServiceIndex(int index) {
    // Stores nothing here; the index goes straight to CommonServiceUtil.applySkin.
    CommonServiceUtil.applySkin(index);
  }
  
  public static void setWeight34(int weight) {
    GlobalVariableManager.getInstance().setInt(34, weight);
  }
  
  public static void setShowing(boolean showing) {
    GlobalVariableManager.getInstance().setBoolean(10084, showing);
  }
  
  public static void setServerTime(long serverTime) {
    GlobalVariableManager.getInstance().setLong(43, serverTime);
  }
  
  public static long getServerTime() {
    return GlobalVariableManager.getInstance().getLong(43, 0L);
  }
  
  public static boolean isKey44Enabled() {
    return GlobalVariableManager.getInstance().getBoolean(44, true);
  }
  
  public static void setChinaIpResponse(String response) {
    GlobalVariableManager.getInstance().setString(65, response);
  }

  // The names some callers use for the checks above.
  public static boolean isLogin() {
    return hasUserId();
  }

  /**
   * Asks CommonServiceUtil rather than a stored slot.
   */
  public static boolean isOnlineMode() {
    return isServiceOnline();
  }

  public static boolean isStatisticsEnabled() {
    return isSendStatis();
  }
}

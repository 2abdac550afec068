/*
 * Static facade over UserSettings for the current user's login state. Ids, token and cached
 * profile are read fresh on every call, and login-dependent values fall back to 0 or false when
 * logged out. clearUserInfo resets the stored id and profile, then notifies listeners through
 * CallbackDispatcher. Two standalone helpers also live here: a URL rejection check and a length
 * count that weights non-ASCII chars as 2.
 */
package com.zaltatro.fanxing.base.global;

import android.content.Context;
import android.webkit.URLUtil;

import com.zaltatro.common.callback.CallbackDispatcher;
import com.zaltatro.common.entity.FxUserInfoEntity;
import com.zaltatro.common.environment.UserSettings;

/**
 * 描述:获取和用户相关的信息(fanxing id,  token, userinfo, login)
 */
public class GlobalUser {
    public static boolean Logining = false;
    private static final String TAG = "GlobalUser";
    public static final int MOBILE_CHECK_NO = -1;
    public static final int MOBILE_CHECK_ING = 0;
    public static final int MOBILE_CHECK_PASS = 1;
    public static final int MOBILE_CHECK_REJECTED = 2;

    /**
     * 判断是否处于登陆状态
     */
    public static boolean isLogin() {
        // Both ids must be positive; getFanxingId maps 0 or negative to -1, so the 0 written by
        // clearUserInfo makes this false.
        return getKugouId() > 0 && getFanxingId() > 0;
    }

    /**
     * 获取酷狗ID
     */
    public static int getKugouId() {
        return UserSettings.getCurrentUserId();
    }

    /**
     * 获取繁星ID
     */
    public static int getFanxingId() {
        int fanxingId = UserSettings.getFanxingId();
        return fanxingId <= 0 ? -1 : fanxingId;
    }

    /**
     * 获取token
     */
    public static String getToken() {
        String token = UserSettings.getCachedToken();
        return token == null ? "" :token;
    }

    /**
     * 获取繁星用户信息
     */
    public static FxUserInfoEntity getUserInfo(){
        FxUserInfoEntity fxUserInfoEntity = UserSettings.getFanxingUserInfo();
        // Falls back to an empty instance instead of null, so callers can read fields without a
        // null check.
        return fxUserInfoEntity == null ? FxUserInfoEntity.newEmptyInstance(): fxUserInfoEntity;
    }

    /**
     * 用户是否vip用户
     */
    public static boolean isVip(){
        // Parsed as (isLogin() && getUserInfo() != null) ? ... : false, so a logged-out user is
        // never reported as VIP whatever the cached profile says.
        return isLogin() && getUserInfo() != null ? getUserInfo().isVip() : false;
    }

    /**
     * 繁星用户信息是否存在
     */
    public static boolean isFanxingUserExist(){
        FxUserInfoEntity fxUserInfoEntity = getUserInfo();
        return fxUserInfoEntity != null && fxUserInfoEntity.userId > 0;
    }

    /**
     * 获取用户等级
     */
    public static int getRichLevel(){
        return isLogin() && getUserInfo() != null ? getUserInfo().richLevel : 0;
    }

    /**
     * 获取用户vip等级
     */
    public static int getVipLevel(){
        return isLogin() && getUserInfo() != null ? getUserInfo().vip : 0;
    }

    /**
     * 清除本地用户信息
     */
    public static void clearUserInfo() {
        UserSettings.setFanxingId(0);
        UserSettings.setFanxingUserInfo(FxUserInfoEntity.newEmptyInstance());
        // Dispatched after both resets, so listeners reading UserSettings already see the cleared
        // values.
        CallbackDispatcher.dispatch(GlobalUser.class.getCanonicalName(),"notifyUserInfoChanged");
    }

    public static void updateUserInfo(Context context) {

    }

    /**
     * 是否非法的url
     */
    public static boolean illeagalUrl(String url){
        // True when URLUtil rejects the string, when it equals the first literal ignoring case, or
        // when it contains the second literal.
        return !URLUtil.isValidUrl(url) || url.equalsIgnoreCase("http://images.example/usericon/100/20100101/20100101144839177870.jpg") || url.contains("/usericon/100/http://i/http://images.example/usericon");
    }

    /**
     * 获取字符串长度，非ASCII字符计为2
     */
    public static int length(String s) {
        // Counts each char below 0x80 as 1 and any other as 2; for example "ab中" gives 1 + 1 + 2 =
        // 4. Counting is per UTF-16 char, so a surrogate pair adds 4.
        if (s == null)
            return 0;
        char[] c = s.toCharArray();
        int len = 0;
        for (int i = 0; i < c.length; i++) {
            len++;
            if (!isLetter(c[i])) {
                len++;
            }
        }
        return len;
    }

    public static boolean isLetter(char c) {
        // Integer division by 0x80 is 0 only for chars 0 to 127, so this is true for any ASCII
        // char, including digits and punctuation, not just letters.
        int k=0x80;
        return c/k==0;
    }
}

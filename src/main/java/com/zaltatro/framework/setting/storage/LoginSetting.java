/*
 * Stores the login token uid and an auto-login flag in the preference store named "token_uid",
 * reached through one lazily created shared instance. When nothing has been saved, the getters
 * return an empty string for the token uid and false for auto-login.
 */
package com.zaltatro.framework.setting.storage;

import com.zaltatro.common.preferences.PreferenceStore;

public class LoginSetting extends PreferenceStore {
    protected LoginSetting(String instanceName) {
        super(instanceName);
    }

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object; the
     * second null check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    private static volatile LoginSetting instance;

    public static LoginSetting getInstance() {
        if (instance == null) {
            synchronized (LoginSetting.class) {
                if (instance == null) {
                    instance = new LoginSetting("token_uid");
                }
            }
        }
        return instance;
    }

    public void setTokenUid(String tokenUid) {
        putString("key_token_uid", tokenUid);
    }

    public String getTokenUid() {
        return getString("key_token_uid", "");
    }

    public void setAutoLogin(boolean autoLogin) {
        putBoolean("key_is_auto_login", autoLogin);
    }

    public boolean isAutoLogin() {
        return getBoolean("key_is_auto_login", false);
    }
}

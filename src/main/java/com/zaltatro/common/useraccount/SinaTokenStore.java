/*
 * Saves a Sina access token, its expiry value and a uid as one PrefBundle committed to the
 * SettingPrefs singleton, and rebuilds an AccessToken from the same keys. The Context arguments
 * are not used.
 */
package com.zaltatro.common.useraccount;

import android.content.Context;

import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.preferences.provider.PrefBundle;
import com.zaltatro.common.useraccount.auth.AccessToken;

public class SinaTokenStore {

    public static void save(Context context, AccessToken token,
            String uid) {
        PrefBundle values = new PrefBundle();
        values.putString("sina_token", token.getAccessToken());
        values.putLong("sina_expires_time", token.getExpiresIn());
        values.putString("sina_uid", uid);
        SettingPrefs.getInstance().commit(values);
    }

    /**
     * Only the token and expiry are read back, not the uid; when nothing was saved, the defaults
     * given here apply ("" and 0L).
     */
    public static AccessToken load(Context context) {
        AccessToken token = new AccessToken();
        token.setAccessToken(SettingPrefs.getInstance().getString("sina_token",
                ""));
        token.setExpiresIn(SettingPrefs.getInstance().getLong(
                "sina_expires_time", 0L));
        return token;
    }

}

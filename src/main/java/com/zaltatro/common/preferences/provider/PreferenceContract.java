/*
 * Holds the content URI that PreferenceUtil sends every preference request to.
 */
package com.zaltatro.common.preferences.provider;

import android.net.Uri;

public interface PreferenceContract {
    
    public interface SettingKeyMap {
        Uri keyMapUri = Uri.parse("content://" + "kugoushiquCommonPreferences" + "/setting_key_map");
    }

}

/*
 * Reads and writes skin state. Two flags and the skin name come from SkinManager. The chosen skin
 * path, the custom skin path and the custom alpha live in two SharedPrefUtil stores, SkinNameCache
 * and SkinInfoCache, in the app files directory. getSkinPath and getCustomSkinAlpha return a fixed
 * default when the stored value is empty.
 */
package com.zaltatro.common.skinpro.config;

import android.text.TextUtils;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.SharedPrefUtil;

public class SkinSettings {

    public static boolean isDeepSkin() {
        return SkinManager.getInstance().getBoolean("skin_deep_flag", AppResources.BoolIds.skin_deep_flag);
    }

    public static boolean isCustomSkin(){
        return SkinManager.getInstance().getBoolean("skin_is_custom", AppResources.BoolIds.skin_is_custom);
    }

    public static String getCurrentSkin() {
        return SkinManager.getInstance().getSkinName();
    }

    public static String getCustomSkinPath(){
        // Stays empty when reading the store throws a RuntimeException, because the exception is
        // only logged.
        String path = "";
        try {
            path = SharedPrefUtil.getPrefs(new PathFile(KGCommonApplication.getAppContext().getFilesDir(),
                    "SkinInfoCache")).getString("custom_skin_path");

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return path;
    }

    public static String getSkinPath() {
        String skinPath = SharedPrefUtil.getPrefs(new PathFile(KGCommonApplication.getAppContext().getFilesDir(),
                "SkinNameCache")).getString("skin_path");
        // An empty entry means no skin path was saved yet, so a fixed default name is returned.
        // SkinColorCache uses this returned name as its JSON key.
        if (TextUtils.isEmpty(skinPath)) {
            skinPath = "defalut_skin";
        }
        return skinPath;
    }

    /**
     * Writes the same store and key that getSkinPath reads. SkinLoadManager saves the path here
     * with the backup directory prefix removed.
     */
    public static void saveSkinPath(String skinPath) {
        SharedPrefUtil.getPrefs(new PathFile(KGCommonApplication.getAppContext().getFilesDir(),
                "SkinNameCache")).putString("skin_path", skinPath);
    }

    public static String getCustomSkinAlpha() {
        String skinAlpha = SharedPrefUtil.getPrefs(new PathFile(KGCommonApplication.getAppContext().getFilesDir(),
                "SkinInfoCache")).getString("custom_skin_alpha");
        // An empty entry means no custom alpha was saved, so a fixed default is returned. Callers
        // always receive a string, never a number.
        if (TextUtils.isEmpty(skinAlpha)) {
            skinAlpha = "51";
        }
        return skinAlpha;
    }


}

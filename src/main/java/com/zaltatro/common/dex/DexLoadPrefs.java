/*
 * Keeps two lazily created shared instances, one over the private SharedPreferences file
 * "forcedexload" and one over "supportdexload", and writes boolean flags into them. Each instance
 * keeps the Context it was first created with, and contexts passed to later calls are ignored.
 */
package com.zaltatro.common.dex;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存dex加载开关的SharedPreferences
 */

public class DexLoadPrefs {

    private Context context;
    private String prefName;
    private int mode;
    private static DexLoadPrefs forceDexLoadPrefs = null;
    private static DexLoadPrefs supportDexLoadPrefs = null;

    public static DexLoadPrefs getForceDexLoadPrefs(Context context) {
        if(forceDexLoadPrefs == null) {
            forceDexLoadPrefs = new DexLoadPrefs(context, "forcedexload");
        }
        return forceDexLoadPrefs;
    }

    public static DexLoadPrefs getSupportDexLoadPrefs(Context context) {
        if(supportDexLoadPrefs == null) {
            supportDexLoadPrefs = new DexLoadPrefs(context, "supportdexload");
        }
        return supportDexLoadPrefs;
    }

    private DexLoadPrefs(Context context, String prefName) {
        this.context = context;
        this.prefName = prefName;
        this.mode = Context.MODE_PRIVATE;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(prefName, mode);
    }

    public boolean saveFlag(String configKey,boolean value) {
        // commit writes synchronously and returns whether the write succeeded.
        return getPrefs().edit().putBoolean(configKey, value).commit();
    }


}

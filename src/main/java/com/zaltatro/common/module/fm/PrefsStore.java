/*
 * Wraps one named private SharedPreferences file; subclasses choose the name, and each save writes
 * one key synchronously.
 */
package com.zaltatro.common.module.fm;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsStore {
	
	private Context context;
	private String prefName;
	private int mode;

	public PrefsStore(Context context, String prefName) {
		this.context = context;
		this.prefName = prefName;
		this.mode = Context.MODE_PRIVATE;
	}

	private SharedPreferences getPrefs() {
		return context.getSharedPreferences(prefName, mode);
	}

	public boolean saveString(String key, String value) {
		// commit writes synchronously and returns whether the write succeeded, and that result
		// goes straight back to the caller.
		return getPrefs().edit().putString(key, value).commit();
	}
	
	public boolean saveFloat(String key, float value) {
		return getPrefs().edit().putFloat(key, value).commit();
	}
}

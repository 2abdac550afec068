package com.zaltatro.common.utils;

import android.content.Context;

import java.io.Serializable;

/**
 * Objects kept by key across runs (the MV download records), in the app's default SharedPrefUtil
 * store.
 */
public class ObjectCache {
	private static ObjectCache instance;

	private final SharedPrefUtil store;

	private ObjectCache(Context context) {
		store = SharedPrefUtil.get(context);
	}

	public static synchronized ObjectCache getInstance(Context context) {
		if (instance == null) {
			instance = new ObjectCache(context);
		}
		return instance;
	}

	public boolean putRecord(String key, Serializable value) {
		return store.put(key, value);
	}

	/** The object under key, or null. */
	public Object getRecord(String key) {
		return store.getAsObject(key);
	}

	public boolean remove(String key) {
		return store.remove(key);
	}
}

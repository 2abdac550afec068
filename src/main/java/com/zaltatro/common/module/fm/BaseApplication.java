/*
 * Holds process-wide application state: a static Context set by onAppCreate, a static key-value
 * store shared by every instance, and per-instance maps of category times and radio channel lists.
 * getInstance lazily builds one anonymous subclass, and callers reach the category maps through
 * it. getContext works only after onAppCreate has run on some instance, because the Context field
 * is static.
 */
package com.zaltatro.common.module.fm;

import android.content.Context;

import com.zaltatro.common.app.lifecycle.IApplicationLifecycle;
import com.zaltatro.common.module.fm.model.RadioEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public abstract class BaseApplication  implements IApplicationLifecycle {

	private static BaseApplication instance;
	private static Context mApplication;
	private static Hashtable<String, Object> mAppParamsHolder = new Hashtable<String, Object>();
	
	private HashMap<String,Long> categoryTime = new HashMap<String,Long>();
	private HashMap<String,ArrayList<RadioEntry>> categoryChannelInfo = new HashMap<String,ArrayList<RadioEntry>>();
	
	@Override
	public void onAppCreate(Context context) {
		mApplication = context;
	}
	
	/**
	 * Throws IllegalStateException until onAppCreate has stored a Context.
	 */
	public static Context getContext() {
		if (mApplication == null) {
			throw new IllegalStateException("Application is not created.");
		}
		return mApplication;
	}

	public static BaseApplication getInstance() {
		if (instance == null) {
			instance = new BaseApplication() {

			};
		}
		return instance;
	}

	/**
	 * 提供全局存储机制
	 * 
	 * @param key
	 * @param value
	 */
	public void putValue(String key, Object value) {
		// Backed by a Hashtable, so a null key or null value throws NullPointerException.
		mAppParamsHolder.put(key, value);
	}

	/**
	 * 得到存储的对象
	 * 
	 * @param key
	 * @return
	 */
	public Object getValue(String key) {
		return mAppParamsHolder.get(key);
	}

	public boolean containsKey(String key) {
		return mAppParamsHolder.containsKey(key);
	}
	
	public Long getCategoryTime(String category) {
		// A category that was never put returns 0 instead of null, so callers can unbox the result
		// directly.
		return ((categoryTime.get(category)==null) ? 0: categoryTime.get(category));
	}

	public void putCategoryTime(String category,long programTime) {
		categoryTime.put(category, programTime);
	}
	
	public void putCategoryChannelInfo(String category,ArrayList<RadioEntry> channelInfo) {
		categoryChannelInfo.put(category, channelInfo);
	}

	public ArrayList<RadioEntry> getCategoryChannelInfo(String category) {
		return categoryChannelInfo.get(category);
	}

}

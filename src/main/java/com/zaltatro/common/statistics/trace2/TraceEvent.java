/*
 * Base class for one statistics log line. recordLine fills mKeyValueList on first use in this
 * order: the subclass's assembleKeyValueList, a persisted sequence number, local time, then
 * device, user and app environment pairs. Later calls reuse those pairs, reapply only the postpone
 * marker, and format the list with TraceUtils. The environment data ends with an llc pair of "1",
 * kept in mLLCKeyValue so that a postponed event can swap it for "2".
 */
package com.zaltatro.common.statistics.trace2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.skinpro.config.SkinSettings;
import com.zaltatro.common.statistics.trace.KeyValueList;
import com.zaltatro.common.statistics.trace.TraceUtils;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;

import java.util.UUID;

public abstract class TraceEvent {
	protected static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	public static int sSequence = 0;
	private static String sChannelID = "";
	protected KeyValueList mKeyValueList;
	protected KeyValueList.Pair2 mLLCKeyValue;
	protected Context mContext;
	protected boolean isPostpone;
	
	private boolean mSync = false; // 同步方式统计
	
	public TraceEvent(Context context) {
		mContext = context;
		mKeyValueList = new KeyValueList();
	}
	
	public void setSyncTrace() {
		mSync = true;
	}
	
	public void toggleSyncTrace(boolean sync) {
		mSync = sync;
	}
	
	public boolean isSync() {
		return mSync;
	}
	
	public TraceEvent setPostpone() {
		isPostpone = true;
		return this;
	}

	public String recordLine() {
		
		DebugLog.logDebug("Robin-trace", "mKeyValueList empty:" + mKeyValueList.isEmpty());
		// Assembly runs only while the list is empty, so calling recordLine again on the same
		// event neither rebuilds the pairs nor advances the counter.
		if (mKeyValueList.isEmpty()) {
			assembleKeyValueList();

			// Reading and incrementing the counter under one class-wide lock stops concurrent
			// events passing through this block from taking the same z value.
			synchronized (TraceEvent.class) {
				int value = UserSettings.getTraceCounter();
				UserSettings.incrementTraceCounter();
				mKeyValueList.putInt("z", value);
			}
			mKeyValueList.put("lvt", TraceUtils.formatTime(System.currentTimeMillis(), TIME_FORMAT));
			
			buildEnviromentList();
		}
		
		DebugLog.logDebug("Robin-trace", "isPostpone:" + isPostpone);
		// A postponed event drops the llc "1" pair that buildEnviromentList added and puts llc "2"
		// instead; setPostpone must run before the recordLine call whose line should carry it.
		if (isPostpone) {
			DebugLog.logDebug("Robin-trace", "mLLCKeyValue != null:" + (mLLCKeyValue != null));
			if (mLLCKeyValue != null) {
				mKeyValueList.removePair(mLLCKeyValue);
			}
			mKeyValueList.put("llc", "2");
		}
		
		return TraceUtils.toLogLine(mKeyValueList);
	}
	
	/**
	 * 组装加入各个统计项的KeyValueList对象
	 */
	protected abstract void assembleKeyValueList();
	
	private String skin() {
		// A null or empty path and the default marker both report 默认, a path under ".custom/"
		// reports 自定义, and any other path reports 下载; an OutOfMemoryError while reading the path
		// keeps the default.
		String skin = "defalut_skin";
		
		try {
			skin = SkinSettings.getSkinPath();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(skin) || skin.equals("defalut_skin")) {
			return "默认";
		} else {
			if (skin.startsWith(".custom/")) {
				return "自定义";
			}
			else {
				return "下载";
			}
		}
	}
	
	protected void buildEnviromentList() {
		String sid = UserSettings.getDeviceId();
		int userid = UserSettings.getCurrentUserId();
		mKeyValueList.put("sid", sid);
		// The install UUID is generated and saved by the first event that finds none stored, so
		// later events reuse it.
		String c = SettingPrefs.getInstance().getInstallUuid();
		if (TextUtils.isEmpty(c)) {
			c = UUID.randomUUID().toString();
			SettingPrefs.getInstance().setInstallUuid(c);
		}
		mKeyValueList.put("c", c);
		mKeyValueList.putInt("i", userid);
		
		// User id 0 counts as not logged in. Otherwise the auto-login flag picks 自动 or 手动.
		if (userid != 0) {
			if (UserSettings.isAutoLogin()) {
				mKeyValueList.put("lm", "自动");
			} else {
				mKeyValueList.put("lm", "手动");
			}
		}
		else
			mKeyValueList.put("lm", "未登录");
		
		// Platform codes 0, 1, 3 and 36 map to names, and any other code writes no ltp pair;
		// without a user id the code stays 0, which reports 无.
		int login_platform = 0;
		if (UserSettings.hasUserId())
			login_platform = SettingPrefs.getInstance().getUserThirdPlatform();
		if (login_platform == 0) {
			mKeyValueList.put("ltp", "无");
		} else if (login_platform == 1) {
			mKeyValueList.put("ltp", "QQ");
		} else if (login_platform == 3) {
			mKeyValueList.put("ltp", "新浪微博");
		} else if (login_platform == 36) {
			mKeyValueList.put("ltp", "微信");
		}
		mKeyValueList.put("mid", StringUtils.md5(AppInfoUtils.getImei(mContext)));
		mKeyValueList.put("hwm", Build.MODEL); // 手机型号
		
		int[] screenSize = AppInfoUtils.getScreenSize(mContext);
		// The two screen-size values are joined with a comma, e.g. {1080, 1920} becomes
		// "1080,1920".
		mKeyValueList.put("n", screenSize[0] + "," + screenSize[1]);
		mKeyValueList.put("e", AppInfoUtils.getSystemVersion());
		mKeyValueList.put("nw", AppInfoUtils.getNetworkType(mContext));
		// The channel id is cached in a static field after the first non-empty lookup and shared
		// by all later events.
		if (TextUtils.isEmpty(sChannelID))
			sChannelID = AppInfoUtils.getChannelId(mContext);
		mKeyValueList.put("o", sChannelID);
		mKeyValueList.put("sk", skin());
		
		mKeyValueList.put("tv1", AppInfoUtils.getTv1Value(mContext));

		mKeyValueList.put("uuid", SettingPrefs.getInstance().getAppUuid());

		mLLCKeyValue = new KeyValueList.Pair2("llc", "1");
		mKeyValueList.addPair(mLLCKeyValue);
	}

}

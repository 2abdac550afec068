/*
 * Starts the counter-sign share screen for a single track after checking the network, online mode
 * and service availability. It hands that screen its data through a static in-memory map instead
 * of Intent extras, and stores a source label that trace events read later. clearCache removes all
 * of these entries, and every read through takeDiskCache also deletes the stored entry.
 */
package com.zaltatro.android.share.countersign;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.R;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.share.countersign.model.ParamStore;
import com.zaltatro.android.share.countersign.model.ShareTrack;
import com.zaltatro.android.share.countersign.sign.TextSpanUtil;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.network.chinaip.ForbiddenTipsHelper;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.SharedPrefUtil;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.share.entity.ShareList;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 分享管理中心
 */
public class CounterSignShareManager {

	/**
	 * Only a ShareList is changed: its name is replaced in place with a localized form built from
	 * the name, creator name and list source, so the cached object already carries that name.
	 */
	private static void prepareShareData(Object share) {
		if (share != null) {
			if (share instanceof ShareList) {
				ShareList sl = (ShareList) share;
				sl.setName(TextSpanUtil.localizeListName(KGApplication.getContext(), sl.getName(), sl.getListCreateUserName(), sl.getListSource()));
			}
		}
	}

	/**
	 * The three checks run in order and each failure shows its own tip or dialog, so nothing is
	 * cached or launched unless all three pass.
	 */
	public static void shareMusic(Context context, ShareTrack track, Object share, Object params) {
		if (AppInfoUtils.isNetworkAvailable(context)) {
			if (UserSettings.isOnlineMode()) {
				if (ForbiddenTipsHelper.isNetServiceAvailable()) {
					prepareShareData(share);
					// Stored before the launch because the Intent built below carries no extras.
					putMemoryCache("share_data", share);
					putMemoryCache("params", params);
					startCounterSignActivity(context, 1, track);
					// CounterSignTrace reads this label for its generate and channel events and
					// sends nothing without it.
					putMemoryCache("mem_cache_stat_fo", "单曲");
					CounterSignTrace.traceShare("单曲");
				} else {
					ForbiddenTipsHelper.sendForbiddenTips(1006);
				}
			} else {
				AppInfoUtils.showOfflineModeDialog(context);
			}
		} else {
			ToastUtil.show(context, R.string.no_network);
		}
	}

	/**
	 * 启动口令页，参数通过内存缓存传递
	 */
	private static void startCounterSignActivity(Context context, int type, Object... params) {
		Intent intent = new Intent(context, CounterSignActivity.class);
		ParamStore sparam = new ParamStore();
		sparam.setType(type);
		if (params != null) {
			int len = params.length;
			if (len > 0) {
				String key;
				// The first argument is stored under "params" and later ones under "params1",
				// "params2" and so on, so shareMusic's single track lands under "params".
				for (int i = 0; i < len; i++) {
					if (i == 0) {
						key = "params";
					} else {
						key = "params" + i;
					}
					sparam.putParam(key, params[i]);
				}
			}
		}
		putMemoryCache("meme_cache_mem_bundle", sparam);
		context.startActivity(intent);
	}

	/**
	 * 读取本地缓存中的整数
	 * @param key
	 */
	public static int takeIntFromCache(String key) {
		// Returns -2 when the key is missing or not an Integer; otherwise returns the stored value
		// and writes -1002 back. Example: a stored 3 returns 3 and leaves -1002, and every later
		// call returns -1002 until the key is removed.
		int type;
		Object typeObj = takeDiskCache(key);
		if (typeObj != null && typeObj instanceof Integer) {
			type = (Integer) typeObj;
			if (type != -2){
				saveToDiskCache(key, -1002);
			}  
		} else {
			type = -2;
		}
		return type;
	}
	
	/**
	 * 缓存到本地
	 * @param key
	 * @param o
	 */
	public static void saveToDiskCache(String key, Serializable o) {
		SharedPrefUtil aCache = SharedPrefUtil.get(KGApplication.getContext());
		aCache.put(key, o);
	}

	/**
	 * 读取并移除本地缓存
	 * @param key
	 */
	public static Object takeDiskCache(String key) {
		SharedPrefUtil aCache = SharedPrefUtil.get(KGApplication.getContext());
		Object valueObj = aCache.getAsObject(key);
		aCache.remove(key);
		return valueObj;
	}

	/**
	 * Static and process-wide; entries stay until they are taken, overwritten or removed by
	 * clearCache.
	 */
	private static HashMap<String, Object> memoryCache = new HashMap<String, Object>();

	public static void putMemoryCache(String key, Object value) {
		memoryCache.put(key, value);
	}

	public static Object takeMemoryCache(String key) {
		Object obj = memoryCache.get(key);
		memoryCache.remove(key);
		return obj;
	}

	/**
	 * 读取内存缓存
	 * @param key
	 */
	public static Object getMemoryCache(String key) {
		// Unlike takeMemoryCache this leaves the entry in place, so several trace events can read
		// the same label.
		return memoryCache.get(key);
	}

	public static void clearCache() {
		SharedPrefUtil aCache = SharedPrefUtil.get(KGApplication.getContext());
		if (aCache != null) {
			aCache.remove("com.zaltatro.android.share.countersign.CounterSignSharer.keyType");
		}
		if (memoryCache != null) {
			memoryCache.remove("com.zaltatro.android.share.countersign.CounterSignSharer.curLink");
			memoryCache.remove("share_data");
			memoryCache.remove("params");
			memoryCache.remove("mem_cache_stat_fo");
			memoryCache.remove("meme_cache_mem_bundle");
		}
	}
}

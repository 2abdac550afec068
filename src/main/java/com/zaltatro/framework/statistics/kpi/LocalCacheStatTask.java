/*
 * Reports local cache counts as statistics type 32 to the general statistics address as a GET. The
 * constructor takes the all_local and n_local counts, and initParams sends both with the encrypted
 * IMEI, platform, network type and version code, then logs them. canSend allows the report in
 * every case, and doWithResult logs the response bytes as text.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.StringUtils;

public class LocalCacheStatTask extends BaseStatisticsTask {
	private int allLocal;
	private int nLocal;
	public LocalCacheStatTask(Context context, int all_local, int n_local) {
		super(context);
		allLocal = all_local;
		nLocal = n_local;
	}

	public String getRequestType() {
		return "GET" ;
	}

	public ConfigKey getConfigKey() {
		return ConfigKeys.STATISTICS_URL;
	}

	public String getUrl() {
		return ConfigManager.getInstance().getConfig(getConfigKey());
	}

	public boolean canSend() {
		return true;
	}

	public void doWithResult(byte[] datas) {
		// The response is decoded with the platform default charset only for logging; nothing else
		// is done with it.
		DebugLog.logInfo("LocalCacheStat", new String(datas));
	}

	public void initParams() {
		SoftInfo softInfo = AppInfoUtils.getSoftInfo(mContext);
		String imei = StringUtils.encrypt(softInfo.getImei()).toString();
		String plat = softInfo.getPlatform();
		String nettype = softInfo.getNetType();

		mParams.put("type", "32");
		mParams.put("imei", imei);
		mParams.put("platid", plat);
		mParams.put("nettype", getNettype(nettype));
		// Here ver is the numeric version code from AppInfoUtils, not the SoftInfo version string
		// used in the type-2 and type-33 reports.
		mParams.put("ver", String.valueOf(AppInfoUtils.getVersionCode(mContext)));
		mParams.put("n_local", String.valueOf(nLocal));
		mParams.put("all_local", String.valueOf(allLocal));
		DebugLog.logInfo("LocalCacheStat", "n_local:" + nLocal + ",all_local:" + allLocal);
	}

	public void onFaile(String errorMsg) {
	}
}

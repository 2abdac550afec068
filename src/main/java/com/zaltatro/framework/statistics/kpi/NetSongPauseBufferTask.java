/*
 * Reports network playback buffering counts under ttype 107 to the KPI statistics address as a
 * POST. canSend and initParams share state through the total and cache fields and the EnvManager
 * counters. canSend copies both counters and allows the send only when statistics are enabled and
 * total is above zero; initParams then sends those copies and resets both counters. canSend must
 * therefore run before initParams, or zeros are sent.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.AppInfoUtils;

/**
 * 网络播放缓冲次数上报
 * 上报参数ttype=107
 */
public class NetSongPauseBufferTask extends BaseStatisticsTask {
	/**
	 * Copied from EnvManager in canSend; both fields stay zero until then.
	 */
	private int total;
	private int cache;

	public NetSongPauseBufferTask(Context context) {
		super(context);
	}

	public String getUrl() {
		return ConfigManager.getInstance().getConfig(getConfigKey());
	}

	public ConfigKey getConfigKey() {
		return ConfigKeys.KPI_STATISTICS_URL;
	}

	public String getRequestType() {
		return "POST";
	}

	public void initParams() {
		SoftInfo softInfo = AppInfoUtils.getSoftInfo(mContext);
		String ver = softInfo.getVersion();
		String plat = softInfo.getPlatform();
		String nettype = softInfo.getNetType();

		mParams.put("ttype", String.valueOf(107));
		mParams.put("total", String.valueOf(total));
		mParams.put("cache", String.valueOf(cache));
		mParams.put("platid", plat);
		mParams.put("nettype", getNettype(nettype));
		mParams.put("ver", ver);
		
		// Both counters are reset as soon as the parameters are built, so each buffering event is
		// counted in only one report. If the send then fails, nothing here restores the counts.
		EnvManager.clearNetSongPauseTotalNum();
		EnvManager.clearNetSongPauseCacheNum();
	}

	
	public boolean canSend() {
		if (UserSettings.isSendStatis()) {
			total = EnvManager.getNetSongPauseTotalNum();
			cache = EnvManager.getNetSongPauseCacheNum();
			// A zero total means nothing to report, so total 0 with cache 3 still returns false.
			if(total > 0) {
				DebugLog.logDebug("StatisticsNew", "-->add NetSongPauseBufferTask record ttype=107 sTotal=" + total + " sCache=" + cache);
				return true;
			}
		}
		return false;
	}

	public void doWithResult(byte[] datas) {
	}

	public void onFaile(String errMsg) {
	}
}

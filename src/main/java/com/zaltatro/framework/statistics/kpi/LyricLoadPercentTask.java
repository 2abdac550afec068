/*
 * Reports a lyric-load flag under ttype 112 to the KPI statistics address as a POST. initParams
 * sends the caller's flag together with the platform, network type and version. canSend allows the
 * report only when UserSettings.isSendStatis returns true, and logs a debug line when it does.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.AppInfoUtils;

public class LyricLoadPercentTask extends BaseStatisticsTask {
	/**
	 * Flag chosen by the caller and sent as decimal text; its value is not checked here.
	 */
	private int flag;

	public LyricLoadPercentTask(Context context, int flag) {
		super(context);
		this.flag = flag;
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
		String plat = softInfo.getPlatform() ;
		String nettype = softInfo.getNetType();

		// The report kind goes under the ttype key, as in the other KPI-address tasks, rather than
		// under type.
		mParams.put("ttype", String.valueOf(112));
		mParams.put("platid", plat);
		mParams.put("nettype", getNettype(nettype));
		mParams.put("ver", ver);
		mParams.put("flag", String.valueOf(flag));
	}

	
	public boolean canSend() {
		if (UserSettings.isSendStatis()) {
			DebugLog.logDebug("StatisticsNew", "-->add LyricLoadPercentTask record ttype=112");
			return true;
		} else {
			return false;
		}
	}

	public void doWithResult(byte[] datas) {
	}

	public void onFaile(String errMsg) {
	}
}

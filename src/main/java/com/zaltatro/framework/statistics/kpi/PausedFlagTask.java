/*
 * Builds a pause-flag report under ttype 110 for the KPI statistics address as a POST, sending the
 * caller's flag plus the platform, network type and version. canSend returns false in every case,
 * whatever flag is given, and getHttpHeaders returns null, so no extra headers are supplied.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.AppInfoUtils;

import org.apache.http.Header;

//上报参数是 ttype=110
public class PausedFlagTask extends BaseStatisticsTask {
	/**
	 * Flag chosen by the caller and sent as decimal text.
	 */
	private int flag;

	public PausedFlagTask(Context context, int flag) {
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

		mParams.put("ttype", String.valueOf(110));
		mParams.put("platid", plat);
		mParams.put("nettype", getNettype(nettype));
		mParams.put("ver", ver);
		mParams.put("flag", String.valueOf(flag));
	}
	
	@Override
	public boolean canSend() {
		// An unconditional false; unlike the lyric and buffering tasks, there is no UserSettings
		// check.
		return false;
	}

	@Override
	public void doWithResult(byte[] datas) {
	}

	@Override
	public void onFaile(String errMsg) {
	}

	@Override
	public Header[] getHttpHeaders() {
		return null;
	}
}

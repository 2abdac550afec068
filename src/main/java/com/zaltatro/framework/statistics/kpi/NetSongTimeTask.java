/*
 * Sends the time spent listening to online charts as a POST with ttype 113 to its own configured
 * URL, using the millisecond value given to the constructor. canSend gates the task: it passes
 * only when statistics are enabled in user settings and the time is positive. initParams then
 * fills in the platform, version, network type and time, and results and failures are ignored.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;

/**
 * 在线听歌-排行时长统计
 */
public class NetSongTimeTask extends BaseStatisticsTask {

    /**
     * The elapsed time is stored unchanged; a zero or negative value makes canSend return false,
     * so it is never reported.
     */
    private long timeMillis;

    public NetSongTimeTask(Context context, long time) {
	super(context);
	this.timeMillis = time;

    }

    @Override
    public String getUrl() {
	return ConfigManager.getInstance().getConfig(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
	return AppConfigKeys.NET_SONG_TIME_URL;
    }

    @Override
    public String getRequestType() {
	return "POST";
    }

    @Override
    public void initParams() {
	SoftInfo softInfo = AppInfoUtils.getSoftInfo(mContext);
	String ver = softInfo.getVersion();
	String plat = softInfo.getPlatformId();
	String nettype = softInfo.getNetType();
	mParams.put("ttype", String.valueOf(113));
	mParams.put("platid", plat);
	mParams.put("ver", ver);
	mParams.put("nettype", getNettype(nettype));
	// The long goes out as plain decimal text, e.g. 4500 becomes "4500".
	mParams.put("time", String.valueOf(timeMillis));

    }

    @Override
    public void onFaile(String errorInfo) {
    }

    @Override
    public boolean canSend() {
	// Both checks must hold: with statistics enabled, a time of 0 returns false, while 4500
	// returns true and logs the duration.
	boolean isCan = false;
	if (UserSettings.isStatisticsEnabled()) {
	    if (timeMillis > 0) {
		isCan = true;
		DebugLog.logDebug("StatisticsNew", "-->add NetSongTimeTask record ttype=113");
		DebugLog.logDebug("netsong", "榜单时长："+timeMillis);
	    }
	}
	return isCan;

    }

    @Override
    public void doWithResult(byte[] result) {
    }

    @Override
    public Header[] getHttpHeaders() {
	return null;
    }

}

/*
 * Sends a download statistics record as a POST to the address stored under
 * DOWN_MUSIC_STATISTICS_URL. The record counts how many downloads came from the network and how
 * many from cache. initParams fills the request with device details from SoftInfo plus ringtone
 * and proxy flags. canSend always accepts, and both the server reply and failures are ignored.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.business.unicom.UnicomProxyManager;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.AppInfoUtils;

public class DownMusicTask extends BaseStatisticsTask {

	private int netNum;
	private int cacheNum;

	public DownMusicTask(Context context, int net, int cache){
		super(context);
		netNum = net;
		cacheNum = cache;
	}
	
	@Override
	public String getUrl() {
	    return ConfigManager.getInstance().getConfigValue(getConfigKey());
	}

	@Override
	public ConfigKey getConfigKey() {
		return ConfigKeys.DOWN_MUSIC_STATISTICS_URL;
	}

	@Override
	public String getRequestType() {
		return "POST";
	}

	@Override
	public void initParams() {
		SoftInfo softInfo = AppInfoUtils.getSoftInfo(mContext);
		String imei = StringUtils.formatImei(softInfo.getImei()).toString();
		String plat = softInfo.getPlatformId();
		String nettype = softInfo.getNetworkType();
		String system = softInfo.getSystem();
		mParams.put("imei", imei);
		mParams.put("plat", plat);
		mParams.put("nettype", getNettype(nettype));
		mParams.put("system", system);
		mParams.put("ver", String.valueOf(AppInfoUtils.getVersionCode(mContext)));
		// Both boolean flags go out as "1" or "0": ring_tone from
		// SettingPrefs.isRingtoneUserValid() and user_att from
		// UnicomProxyManager.isUnicomProxyOn().
		mParams.put("ring_tone", SettingPrefs.getInstance().isRingtoneUserValid() ? "1" : "0");
		mParams.put("user_att", UnicomProxyManager.isUnicomProxyOn()? "1" : "0");
		mParams.put("net_download", String.valueOf(netNum));
		mParams.put("cache_download", String.valueOf(cacheNum));
		DebugLog.logDebug("PanBC", "增加是否彩铃用户-----" + getGetRequestParams());
	}

	@Override
	public void doWithResult(byte[] data){
	}

	@Override
	public void onFaile(String msg){
	}

	@Override
	public boolean canSend() {
		// No condition is checked here, unlike the tasks that consult UserSettings.isSendStatis(),
		// so this record is sent regardless of that setting or of the counts being zero.
		DebugLog.logDebug("StatisticsNew", "-->add DownMusicTask record");
		return true;
	}
}

/*
 * Reports one download speed as a POST in one of two shapes, picked by isMV. MV downloads go to
 * STATISTICS_TYPE_URL with type 38 and add quality, file size and an ad flag. Other downloads go
 * to STATISTICS_TTYPE_URL with ttype 108 plus the compete and f fields. getConfigKey and
 * initParams both branch on the same isMV field, so the endpoint always matches the parameter set.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.AppInfoUtils;

public class DownSpeedTask extends BaseStatisticsTask {

	private int mSpeed;
	private int mQuality;
	private boolean isMV = false;
	private long mFileSize;
	private boolean isMVAd = false;

	public DownSpeedTask(Context context,int speed,int quality,long fileSize,boolean isMV,boolean isMVAd) {
		super(context);
		mSpeed = speed;
		mQuality = quality;
		mFileSize = fileSize;
		this.isMV = isMV;
		this.isMVAd = isMVAd;
	}
	
	@Override
	public String getUrl() {
	    return ConfigManager.getInstance().getConfigValue(getConfigKey());
	}

	@Override
	public ConfigKey getConfigKey() {
		return isMV?ConfigKeys.STATISTICS_TYPE_URL:ConfigKeys.STATISTICS_TTYPE_URL;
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
		String nettype = softInfo.getNetworkType();
		if (isMV){
			mParams.put("type", String.valueOf(38));
		}else{
			mParams.put("ttype", String.valueOf(108));
		}
		mParams.put("v", String.valueOf(mSpeed));
		// compete is fixed at "0" and f comes from the inherited getBusinessFlag(); MV records
		// carry neither key.
		if (!isMV){
			mParams.put("compete", "0");
			mParams.put("f", getBusinessFlag());
		}
		mParams.put("platid", plat);
		mParams.put("nettype", getNettype(nettype));
		mParams.put("ver", ver);
		if (isMV){
			mParams.put("quality", String.valueOf(mQuality));//声音品质
			mParams.put("filesize", String.valueOf(mFileSize));//文件大小
			// The ad flag is sent as 1 or 0.
			mParams.put("isadv", String.valueOf(isMVAd?1:0));//是否MV广告
		}
	}

	@Override
	public void doWithResult(byte[] data){
	}

	@Override
	public void onFaile(String msg) {
		
	}

	@Override
	public boolean canSend() {
		boolean result = false;
		// Needs statistics enabled and a positive speed; a speed of 0 or below drops the record
		// before any parameters are built.
		if (UserSettings.isSendStatis() && mSpeed > 0 ){
			DebugLog.logDebug("StatisticsNew", "-->add DownSpeedTask record ttype=108 mSpeed=" + mSpeed);
			result = true;
		}
		return result;
	}
	
}

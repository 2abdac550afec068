/*
 * Reports the speed of one non-P2P download as a POST. MV records go to STATISTICS_TYPE_URL as
 * type 37 with file size and ad flag; others go to STATISTICS_TTYPE_URL as ttype 122. Each record
 * also describes the connection: Wi-Fi, or the detailed mobile type with its APN name, plus any
 * system default proxy. Sending needs statistics enabled and a positive speed.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.AppInfoUtils;

public class NonP2PDownSpeedTask extends BaseStatisticsTask {

	private int mSpeed;
	private int mQuality;
	private boolean isMV = false;
	private long mFileSize;
	private boolean isMVAd = false;

	public NonP2PDownSpeedTask(Context context,int speed,int quality,long fileSize,boolean isMV,boolean isMVAd) {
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
			mParams.put("type", String.valueOf(37));
		}else{
			mParams.put("ttype", String.valueOf(122));
		}
		mParams.put("v", String.valueOf(mSpeed));//本次下载的实际速度
		mParams.put("platid", plat);
		mParams.put("nettype", getNettype(nettype));
		mParams.put("ver", ver);
		// On Wi-Fi only ntype is set; the name key is added only on mobile, where a null or empty
		// APN is sent as an empty string.
		if(NetworkUtils.isWifi(mContext)){
			mParams.put("ntype", "wifi");
		}else{
			mParams.put("ntype", NetworkUtils.getDetailedNetworkType(mContext));
			String apnString = NetworkUtils.getExtraApn(mContext);
			mParams.put("name", TextUtils.isEmpty(apnString)?"":apnString);
		}
		// The agent key is added as "host:port" only when a default proxy host exists and its port
		// is not -1; otherwise the key is absent.
		if(Proxy.getDefaultHost() != null && Proxy.getDefaultPort() != -1){
			mParams.put("agent", Proxy.getDefaultHost() + ":" + Proxy.getDefaultPort());//设置代理
		}
		// Quality is sent in both branches, while file size and the ad flag are sent only for MV.
		mParams.put("quality", String.valueOf(mQuality));//声音品质quality
		if (isMV){
			mParams.put("filesize", String.valueOf(mFileSize));//文件大小
			mParams.put("isadv", String.valueOf(isMVAd?1:0));//是否MV广告
		}
		DebugLog.logDebug("NonP2PDownTask", "ntype:" + mParams.get("ntype") + ",name:" + mParams.get("name") + ",agent:" + mParams.get("agent"));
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
		// A speed of 0 or below drops the record even when statistics are enabled.
		if (UserSettings.isSendStatis() && mSpeed > 0 ){
			DebugLog.logDebug("StatisticsNew", "-->add NonP2PDownSpeedTask record ttype=122 mSpeed=" + mSpeed);
			result = true;
		}
		return result;
	}
	
}

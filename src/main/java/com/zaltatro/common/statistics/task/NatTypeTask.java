/*
 * Reports the outcome of a NAT detection as a GET to STATISTICS_TYPE_URL, carrying the detected
 * NAT type, whether it succeeded, and the ip and port. Device fields are read one by one from
 * AppInfoUtils rather than from a SoftInfo snapshot. The task is sent whenever
 * UserSettings.isSendStatis() is true, and replies and failures are ignored.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.AppInfoUtils;

public class NatTypeTask extends BaseStatisticsTask{
	private int natType = 0;
	private boolean isSuc = false;
	private String ip;
	private int port;
	public NatTypeTask(Context context,String ip,int port,int natType,boolean isSuc) {
		super(context);
		this.ip = ip;
		this.port = port;
		this.natType = natType;
		this.isSuc = isSuc;
	}

	@Override
	public void initParams() {
		String imei = AppInfoUtils.getImei(mContext);
		String platId = AppInfoUtils.getPlatformId(mContext);
		int ver = AppInfoUtils.getVersionCode(mContext);
		String netType = AppInfoUtils.getNetworkType(mContext);
		mParams.put("type", String.valueOf("35"));//协议类型
		mParams.put("imei", imei);
		mParams.put("platid", platId);
		mParams.put("ver", String.valueOf(ver));
		mParams.put("nettype", getNettype(netType));
		
		mParams.put("natType",String.valueOf(natType));
		// isSuc is sent as "1" or "0".
		mParams.put("isSuc",isSuc?"1":"0");
		// String concatenation turns a null ip into the text "null" instead of throwing.
		mParams.put("ip",""+ip);
		mParams.put("port",String.valueOf(port));
	}

	@Override
	public void onFaile(String msg) {
	}

	@Override
	public ConfigKey getConfigKey() {
		return ConfigKeys.STATISTICS_TYPE_URL;
	}

	@Override
	public boolean canSend() {
		// Only the user setting gates sending; natType, ip and port are not checked, so a failed
		// detection with natType 0 is still reported.
		if(UserSettings.isSendStatis()){
			return true;
		}
		return false;
	}

	@Override
	public void doWithResult(byte[] data){
	}

	@Override
	public String getUrl() {
		return ConfigManager.getInstance().getConfigValue(getConfigKey());
	}

	@Override
	public String getRequestType() {
		return "GET";
	}


}

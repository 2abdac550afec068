/*
 * Sends a statistics GET request whose query carries device, version, channel and network details
 * plus a subtype supplied by the caller. initParams fills the inherited mParams map, and the URL
 * is read from configuration under CHINANET_STAT_URL. Sending is always allowed, and the response
 * and failure callbacks do nothing.
 */
package com.zaltatro.common.business.chinanet;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;

public class TypedStatRequest extends BaseStatisticsTask {
	int type;

	/**
	 * type is stored here and read only by initParams, where it becomes the stype parameter.
	 */
	public TypedStatRequest(Context context, int type){
		super(context);
		this.type=type;
	}
	@Override
	public void initParams() {
		SoftInfo softinfo = AppInfoUtils.getSoftInfo(mContext);
		String imei=StringUtils.encode(softinfo.getImei()).toString();
		String ver=softinfo.getVersion();
		String plat=softinfo.getPlatform();
		String apiver = String.valueOf(softinfo.getApiVersion());
		// The type parameter is fixed at 46 for every request; the constructor's type value goes
		// out separately as stype.
		mParams.put("type",String.valueOf(46));
		mParams.put("platid", plat);
		mParams.put("imei", imei);
		mParams.put("cid", AppInfoUtils.getChannelId(mContext));
		mParams.put("apiver", apiver);
		mParams.put("ver",ver);
		mParams.put("nettype",getNettype(AppInfoUtils.getNetworkType(mContext)));
		mParams.put("stype",String.valueOf(type));
		DebugLog.logInfo("devtag-telecom", "mparams:" + getGetRequestParams());
		
	}

	@Override
	public boolean canSend() {
		return true;
	}

	@Override
	public void doWithResult(byte[] result) {

	}

	@Override
	public void onFaile(String info) {

	}

	@Override
	public ConfigKey getConfigKey() {
		return ConfigKeys.CHINANET_STAT_URL;
	}

	@Override
	public String getUrl() {
		return ConfigManager.getInstance().getString(getConfigKey());
	}

	@Override
	public String getRequestType() {
		return "GET";
	}

}

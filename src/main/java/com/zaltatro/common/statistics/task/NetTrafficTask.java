/*
 * Reports data usage as a GET to STATISTICS_TTYPE_URL with ttype 124. It sends the traffic the
 * content used and the traffic actually measured, both in KB, together with the operator and
 * network type. Unlike the tasks that read SoftInfo, it takes the network type from the caller. It
 * also overrides the base flags to mark itself as a net-traffic task with no extra HTTP headers.
 */
package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.AppInfoUtils;

import org.apache.http.Header;

public class NetTrafficTask extends BaseStatisticsTask {

	private String nettype;
	private long contentKB;//使用kb流量
	private long flowKB;//实际kb流量

	public NetTrafficTask(Context context,String nettype,long contentKB,long flowKB){
		super(context);
		this.nettype = nettype;
		this.contentKB = contentKB;
		this.flowKB = flowKB;
	}

	@Override
	public String getUrl() {
		return ConfigManager.getInstance().getConfigValue(getConfigKey());
	}
	
	@Override
	public Header[] getHttpHeaders() {
		return null;
	}
	
	@Override
	public ConfigKey getConfigKey() {
		return ConfigKeys.STATISTICS_TTYPE_URL;
	}

	@Override
	public String getRequestType() {
		return "GET";
	}

	@Override
	public void initParams() {
		SoftInfo softInfo = AppInfoUtils.getSoftInfo(mContext);
		String ver = softInfo.getVersion();
		String plat = softInfo.getPlatformId();
		mParams.put("ttype", String.valueOf(124));//协议类型
		mParams.put("platid", plat);
		mParams.put("nettype", getNettype(nettype));//net type
		mParams.put("ver", ver);
		mParams.put("content", String.valueOf(contentKB));//使用kb流量
		mParams.put("flow", String.valueOf(flowKB));//实际kb流量
		mParams.put("provide", AppInfoUtils.getOperator(mContext));//运营商
	}

	@Override
	public boolean isStaticsReqeustPackage() {
		return false;
	}
	
	@Override
	public boolean isNetTrafficTask() {
		return true;
	}
	
	@Override
	public void doWithResult(byte[] data){
	}

	@Override
	public void onFaile(String msg) {
	}

	@Override
	public boolean canSend() {
		// isTest is a local constant false, so only UserSettings.isSendStatis() decides whether
		// the record goes out.
		boolean isTest = false;
		if(isTest ||UserSettings.isSendStatis()){
			return true;
		}
		return false;
	}

}

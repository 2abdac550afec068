/*
 * Reports a server request error as statistics type 33 to the general statistics address by POST.
 * The constructor stores the four values from the caller, and initParams adds the encrypted IMEI,
 * platform, network type and ISP to them. canSend allows the report in every case, and the result
 * and failure callbacks do nothing.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.StringUtils;

/**
 * 上报参数 type=33
	s_code	服务端返回的错误码
	error	错误信息
	s_url	请求的url地址
	s_ip	请求ip
 */
public class ErrorReportTask extends BaseStatisticsTask {
	private String code;
	private String error;
	private String url;
	private String ip;
	
	public ErrorReportTask(Context context, String code, String error, String url, String ip) {
		super(context);
		this.code = code;
		this.error = error;
		this.url = url;
		// Only the IP has a null guard and becomes an empty string; code, error and url are stored
		// exactly as given, null included.
		this.ip = null == ip ? "" : ip;
	}

	public ConfigKey getConfigKey() {
		return ConfigKeys.STATISTICS_URL;
	}

	public String getUrl() {
		return ConfigManager.getInstance().getConfig(getConfigKey());
	}

	public String getRequestType() {
		return "POST";
	}

	public void initParams() {
		SoftInfo softInfo = AppInfoUtils.getSoftInfo(mContext);
		String imei      = StringUtils.encrypt(softInfo.getImei()).toString();
		String plat      = softInfo.getPlatform() ;
		String nettype   = softInfo.getNetType();
		
		mParams.put("type", "33");
		mParams.put("imei", imei);
		mParams.put("platid", plat);
		// The raw network type from SoftInfo is mapped through the inherited getNettype before it
		// is sent.
		mParams.put("nettype", getNettype(nettype));
		mParams.put("s_code", code);
		mParams.put("error", error);
		mParams.put("s_url", url);
		mParams.put("s_ip", ip);
		mParams.put("isp", AppInfoUtils.getIsp(mContext));
	}

	public boolean canSend() {
		return true;
	}

	public void doWithResult(byte[] datas) {
	}

	public void onFaile(String errMsg) {
	}

}

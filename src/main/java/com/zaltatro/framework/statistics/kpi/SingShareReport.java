/*
 * Reports a singing share event from a KpiEntry as a POST to the sing share URL. initParams first
 * puts device, channel and network fields, then adds entry fields chosen by the entry type.
 * canSend always passes, and the response and failures are ignored.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.statistics.BaseStatisticsTask;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.StringUtils;

/**
 * 唱歌 分享 上报
 */
public class SingShareReport extends BaseStatisticsTask {

	private com.zaltatro.framework.statistics.kpi.entity.KpiEntry entity;
	
	public SingShareReport(Context context, com.zaltatro.framework.statistics.kpi.entity.KpiEntry entity){
	    super(context);
	    this.entity = entity;
	}
	
	@Override
	public String getUrl() {
		return ConfigManager.getInstance().getConfig(getConfigKey());
	}

	@Override
	public ConfigKey getConfigKey() {
		return AppConfigKeys.SING_SHARE_URL;
	}

	@Override
	public String getRequestType() {
		return "POST";
	}

	@Override
	public void initParams() {
		com.zaltatro.common.entity.SoftInfo softInfo = AppInfoUtils.getSoftInfo(mContext);
	    String imei = StringUtils.formatImei(softInfo.getImei()).toString();
	    String ver = softInfo.getVersion();
	    String plat = softInfo.getPlatformId();
	    String apiver = String.valueOf(softInfo.getApiVersion());
	    
	    mParams.put("imei", imei);
	    mParams.put("ver", ver);
	    mParams.put("chl", AppInfoUtils.getChannelId(mContext));
	    mParams.put("nettype", getNettype(AppInfoUtils.getNetworkType(mContext)));
	    mParams.put("plat", plat);
	    mParams.put("apiver", apiver);

	    // Types 1 and 3 identify the song by hash_name and types 2 and 4 by sing_id; any other
	    // type sends neither field.
	    int sing_type = entity.getType();
	    mParams.put("sing_type", String.valueOf(sing_type));
	    
	    switch (sing_type) {
		case 1:
		case 3:
			mParams.put("hash_name", entity.getHash());
			break;
		case 2:
		case 4:
			mParams.put("sing_id", String.valueOf(entity.getId()));
			break;
		}
		
		// replaceAll removes only the space character before encoding, e.g. "My Song" becomes
		// "MySong", while tabs and other whitespace stay.
		mParams.put("sing_name", EncodeUtils.encode(entity.getName().replaceAll(" ", "")));
		// The share type goes out as its decimal text with no range check.
		mParams.put("share_type", String.valueOf(entity.getShareType()));
	}

	@Override
	public boolean canSend() {
		return true;
	}

	@Override
	public void doWithResult(byte[] arg0) {
	}

	@Override
	public void onFaile(String arg0) {
	}

}

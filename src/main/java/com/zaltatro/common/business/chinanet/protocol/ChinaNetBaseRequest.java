/*
 * Base request for the ChinaNet queries. Its constructor fills params with the OS version, app
 * version, device model, network type, channel id and a plat value of 1. Subclasses add their own
 * entries and override getUrl, and requests are sent as GET.
 */
package com.zaltatro.common.business.chinanet.protocol;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.utils.AppInfoUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

/**
 * 电信查询请求的基类
 *
 */
public class ChinaNetBaseRequest extends BaseRequest {
	
    public ChinaNetBaseRequest() {
        // Hashtable rejects null values, so each AppInfoUtils call below must return non-null or
        // this constructor throws.
        params = new Hashtable<String, Object>();
        // 加入初始化信息
        params.put("osver", "android" + AppInfoUtils.getOsVersion());
        params.put("ver", AppInfoUtils.getVersionName(KGCommonApplication.getAppContext()));
        String machineName = AppInfoUtils.getDeviceModel().replace(" ", "");
        params.put("machine", machineName);
        params.put("net", AppInfoUtils.getNetworkType(KGCommonApplication.getAppContext()));
        params.put("chnid", AppInfoUtils.getChannelId(KGCommonApplication.getAppContext()));
        params.put("plat", 1);
    }
	@Override
	public HttpEntity getPostRequestEntity() {
		return null;
	}

	
	
	@Override
	public String getUrl() {
		return null;
	}
	@Override
	public String getRequestType() {
		return "GET";
	}
	
	@Override
	public String getRequestModuleName() {
		return null;
	}

}

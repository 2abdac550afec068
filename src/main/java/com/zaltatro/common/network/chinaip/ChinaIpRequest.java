/*
 * Primary region-check request: a GET with no body whose URL comes from configuration under
 * CHECK_CHINA_IP_URL, logged under the module name CheckChinaIP.
 */
package com.zaltatro.common.network.chinaip;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.BaseRequest;

import org.apache.http.HttpEntity;

public class ChinaIpRequest extends BaseRequest {

	@Override
	public HttpEntity getPostRequestEntity() {
		return null;
	}

	@Override
	public String getUrl() {
		return ConfigManager.getInstance().getString( ConfigKeys.CHECK_CHINA_IP_URL );
	}

	@Override
	public String getRequestType() {
		return "GET";
	}

	@Override
	public String getRequestModuleName() {
		return "CheckChinaIP";
	}
}

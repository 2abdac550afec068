/*
 * GET request with no body whose URL is read from configuration under CHECK_CHINA_IP_URL. It
 * differs from ChinaIpRequest only in its module name, and ChinaIpChecker sends it after the first
 * query ends with a non-zero code.
 */
package com.zaltatro.common.network.chinaip;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.BaseRequest;

import org.apache.http.HttpEntity;

public class BackupChinaIpRequest extends BaseRequest {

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
		return "BackupCheckChinaIP";
	}
}

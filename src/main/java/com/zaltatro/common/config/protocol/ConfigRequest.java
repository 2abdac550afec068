/*
 * Describes the configuration request as a GET without a body, under the module name "Config",
 * whose URL is read from the stored configuration itself.
 */
package com.zaltatro.common.config.protocol;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.BaseRequest;

import org.apache.http.HttpEntity;

public class ConfigRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return ConfigManager.getInstance().getConfigValue(ConfigKeys.configUrlKey);
    }

    @Override
    public String getRequestType() {
        return "GET";
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        return null;
    }

    @Override
    public String getRequestModuleName() {
        return "Config";
    }
}

package com.zaltatro.common.network.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

/**
 * A request whose URL is the config value under its config key.
 */
public abstract class BaseRequest2 extends BaseRequest {

    public ConfigKey getConfigKey() {
        return getUrlConfigKey();
    }

    public ConfigKey getUrlConfigKey() {
        return null;
    }

    @Override
    public String getUrl() {
        return ConfigManager.getInstance().getConfig(getConfigKey());
    }
}

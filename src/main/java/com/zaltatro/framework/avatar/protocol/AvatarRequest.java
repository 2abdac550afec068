/*
 * A bodiless GET whose URL comes from the AVATAR_URL config key and whose module name is "Avatar".
 * Callers supply the parameters through BaseRequest2.setParams.
 */
package com.zaltatro.framework.avatar.protocol;

import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkRequestTypes;
import com.zaltatro.common.network.protocol.BaseRequest2;

import org.apache.http.HttpEntity;

public class AvatarRequest extends BaseRequest2 implements NetworkRequestTypes.GetRequest {

    @Override
    public HttpEntity getPostRequestEntity() {
        return null;
    }

    @Override
    public String getRequestType() {
        return "GET";
    }

    @Override
    public ConfigKey getConfigKey() {
        return ConfigKeys.AVATAR_URL;
    }

    @Override
    public String getRequestModuleName() {
        return "Avatar";
    }

}

/*
 * Base for subscription API GET requests. It fills the common device parameters and builds the URL
 * from the configured base, a fixed version prefix and the subclass path.
 */
package com.zaltatro.common.business.subscription.request;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.utils.AppInfoUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

public abstract class BaseUnicomRequest extends BaseRequest
{
    protected BaseUnicomRequest()
    {
        // Subclass constructors run after this and add their own parameters to the same table.
        // Hashtable rejects null values, so each lookup here must return non-null.
        this.params = new Hashtable<>();
        this.params.put("os", "android" + AppInfoUtils.getOsVersion());
        this.params.put("ver", AppInfoUtils.getAppVersion(KGCommonApplication.getAppContext()));
        this.params.put("chnid", AppInfoUtils.getChannelId(KGCommonApplication.getAppContext()));
        this.params.put("imei", AppInfoUtils.getImei(KGCommonApplication.getAppContext()));
    }

    @Override
    public HttpEntity getPostRequestEntity()
    {
        return null;
    }

    @Override
    public String getRequestType()
    {
        return "GET";
    }

    @Override
    public String getUrl()
    {
        // Example: with path /User/qryUser, the URL is the configured base followed by
        // /v2/User/qryUser.
        return ConfigManager.getInstance().getConfig(ConfigKeys.subscriptionApiUrl) + getApiPrefix() + getApiPath();
    }

    private String getApiPrefix()
    {
        return "/v2";
    }

    public abstract String getApiPath();

}

package com.zaltatro.framework.avatar.request.result;

import org.json.JSONObject;

/**
 * What one avatar search sends (the query object) and how it is sent.
 */
public class AvatarRequestParams {

    public JSONObject requestParams;
    public boolean isAuto;
    public boolean isNetPlay;
    /**
     * Request timeout in milliseconds; zero or less keeps the default.
     */
    public int maxWaitingDuration;
    public boolean reportTrace;
}

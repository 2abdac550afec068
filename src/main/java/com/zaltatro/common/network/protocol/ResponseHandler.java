package com.zaltatro.common.network.protocol;

import com.zaltatro.common.network.ResponseCheckRules;

import org.apache.http.Header;

/**
 * Receives what RequestHelper read: the checked body (setContext), or the failure of the status
 * or content check; then fills the caller's result object (getResponseData).
 */
public interface ResponseHandler<T> {

    void setContext(byte[] content);

    void onHeaderException(int netException, String url, int statusCode, Header[] headers);

    void onContentException(int netException, String url, int statusCode, byte[] content);

    void getResponseData(T param);

    /** The rule the body must pass, or null (ResponseCheckRules.CheckRule.noRule) for none. */
    ResponseCheckRules.CheckRule getResponseType();
}

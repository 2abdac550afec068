package com.zaltatro.common.network.protocol;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * One request that RequestHelper runs: its URL, method, query string, body and headers.
 */
public interface RequestPackage {

    String getUrl();

    /** "GET" or "POST". */
    String getRequestType();

    /** Appended to the URL as it is ("?a=1&b=2"), or "" / null for none. */
    String getGetRequestParams();

    /** The POST body, or null. */
    HttpEntity getPostRequestEntity();

    /** Extra request headers, or null. */
    Header[] getHttpHeaders();

    /** A short name of the caller, for logs and statistics. */
    String getRequestModuleName();
}

/*
 * Builds the query string from the params table and leaves the URL, method and body to subclasses.
 * getRequestUrl joins getUrl with that string, and no extra headers are sent.
 */
package com.zaltatro.common.network.protocol;

import android.text.TextUtils;

import org.apache.http.Header;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * A request whose parameters (setParams) go into the query string.
 */
public abstract class BaseRequest implements RequestPackage {

    protected Hashtable<String, Object> params;

    public void setParams(Hashtable<String, Object> params) {
        this.params = params;
    }

    @Override
    public String getGetRequestParams() {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // The order follows the Hashtable's iteration, not insertion order. Values go
                // through String.valueOf and UTF-8 URL encoding while keys stay raw, so {a=1, b="x
                // y"} gives "?a=1&b=x+y" in some order.
                sb.append(sb.length() == 0 ? '?' : '&').append(e.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** The URL as sent: getUrl() with the query string. */
    public String getRequestUrl() {
        String query = getGetRequestParams();
        return TextUtils.isEmpty(query) ? getUrl() : getUrl() + query;
    }

    @Override
    public Header[] getHttpHeaders() {
        return null;
    }
}

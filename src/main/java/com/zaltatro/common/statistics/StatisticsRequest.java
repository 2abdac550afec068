/*
 * Base for statistics HTTP requests that acts as its own request package, response handler and
 * listener. request hands this object to a RequestHelper, which reads the query string or POST
 * form built from mParams and reports timing events that fill the timestamps.
 */
package com.zaltatro.common.statistics;

import com.zaltatro.common.network.NetworkRequestCallback;
import com.zaltatro.common.network.NetworkRequestTypes;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 统计请求基类
 */
public abstract class StatisticsRequest implements NetworkRequestTypes.RequestListener, RequestPackage, ResponseHandler, NetworkRequestCallback {

    /**
     * Set by the listener callbacks below; getResponseTime and getReadDataTime subtract them, so
     * the results mean something only after the matching callbacks have run.
     */
    private long requestStart;
    private long requestEnd;
    private long readStart;
    private long readEnd;

    /**
     * Shared by the GET and POST builders; subclasses fill it, and BaseStatisticsTask puts the
     * uuid here in its constructor.
     */
    protected Hashtable<String, String> mParams = new Hashtable<String, String>();

    protected void request() throws Exception {
        RequestHelper httpClient = RequestHelper.create();
        httpClient.setCallback(this);

        // Subclasses turn this on by overriding disableOffline; the base version returns false.
        if (disableOffline()) {
            DebugLog.logInfo("NetDebug", "AbstractBaseNetworker set httpClient disableOffline!");
            httpClient.setDisableOffline(true);
        }

        httpClient.execute(this, this);
    }

    protected boolean disableOffline() {
        return false;
    }

    protected long getResponseTime() {
        return requestEnd - requestStart;
    }

    protected long getReadDataTime() {
        return readEnd - readStart;
    }

    // request package
    @Override
    public String getGetRequestParams() {
        // POST requests carry their parameters in getPostRequestEntity instead, so the query
        // string is empty.
        if ("POST".equals(getRequestType())) {
            return "";
        }

        if (mParams == null || mParams.size() < 0) {
            return "";
        }

        // Example: {a=1, b=2} gives "?a=1&b=2" or "?b=2&a=1", because Hashtable iteration order is
        // not fixed. Keys and values are URL encoded as UTF-8.
        StringBuilder sb = new StringBuilder();
        sb.append("?");

        Set<String> keySet = mParams.keySet();
        for (String key : keySet) {
            sb.append(EncodeUtils.encode(key)).append("=")
                    .append(EncodeUtils.encode(mParams.get(key))).append("&");
        }

        // Removes the trailing "&"; with an empty map it removes the lone "?", so the result is an
        // empty string.
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        // An empty map gives no body at all, and an encoding error leaves the entity null.
        if (mParams == null || mParams.size() <= 0) {
            return null;
        }

        Set<String> keySet = mParams.keySet();
        ArrayList<BasicNameValuePair> keyValues = new ArrayList<BasicNameValuePair>();
        for (String key : keySet) {
            keyValues.add(new BasicNameValuePair(key, mParams.get(key)));
        }

        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(keyValues);
        } catch (UnsupportedEncodingException e) {
        }

        return entity;
    }

    // response handler
    @Override
    public void getResponseData(Object object) {

    }

    // request listner
    @Override
    public void onRequest() {
        // These are wall-clock times, so a clock change between callbacks can make the differences
        // negative.
        requestStart = System.currentTimeMillis();
    }

    @Override
    public void onResponse(int nResponseCode) {
        requestEnd = System.currentTimeMillis();
    }

    @Override
    public void onReadStart() {
        readStart = System.currentTimeMillis();
    }

    @Override
    public void onReadEnd() {
        readEnd = System.currentTimeMillis();
    }

    @Override
    public void onStop() {

    }

    //request callback
    @Override
    public boolean isNetTrafficTask() {
        return false;
    }

    @Override
    public boolean isStaticsReqeustPackage() {
        return true;
    }

}

package com.zaltatro.common.network.proxy;

import com.zaltatro.common.network.protocol.RequestPackage;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * How one request goes through a carrier proxy: the proxy host and the headers it needs.
 */
public interface RequestResult {

    HttpHost getProxyHost();

    boolean flipToggle();

    boolean isUnicomNetwork();

    boolean applyHeaders(HttpUriRequest httpUriRequest);

    RequestResult onProxyFailAfterConnected(RequestPackage rp, HttpResponse response, HttpClient client)
            throws Exception;
}

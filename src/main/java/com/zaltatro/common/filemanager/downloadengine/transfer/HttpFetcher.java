/*
 * Wraps one Apache HttpClient configured for a single download. The constructor picks proxy
 * routing from the network mode and the monthly-pay flag. fetch() issues a GET with any proxy
 * headers and wraps the status, body stream, length and content type into HttpResponseData.
 * close() shuts the client's connections down. The proxy configuration chosen at construction is
 * reused by every fetch(), so the fetcher stays tied to the URL it was built with.
 */
package com.zaltatro.common.filemanager.downloadengine.transfer;

import com.zaltatro.common.business.unicom.UnicomNetProxy;
import com.zaltatro.common.business.unicom.UnicomProxyManager;
import com.zaltatro.common.network.NetModeMonitor;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;

import java.io.InputStream;
import java.net.ProxySelector;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpFetcher {
	private HttpClient httpClient;
	private boolean isCmwap;
	private UnicomNetProxy proxyConfig;
	/**
	 * Both timeouts are in milliseconds: 30 s to connect, and 30 s without data on a read before
	 * the read fails.
	 */
	private int connectTimeout = 30000;
	private int soTimeout = 30000;
	private String proxyLabel = "";
	
	public HttpFetcher(boolean isCmwap, boolean monthly, String url) {
		this.isCmwap = isCmwap;
		this.httpClient = createClient(this.isCmwap, monthly,url);
	}
	
	public HttpResponseData fetch(String chainUrl) throws Exception {
		HttpResponse mHttpResponse = executeGet(httpClient, chainUrl);// 执行http
		return wrapResponse(mHttpResponse);
	}
	
	/**
	 * Shutting down the connection manager releases any open connection, so a fetch() or body read
	 * in progress on another thread usually fails. The client cannot be used afterwards.
	 */
	public void close() throws Exception {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 创建并配置嗯HTTP对象
	 * 
	 * @param isCmwap
	 * @param monthly
	 * @param url
	 * @return
	 */
	private HttpClient createClient(boolean isCmwap, boolean monthly,String url) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, this.connectTimeout); // 设置连接超时时间
		HttpConnectionParams.setSoTimeout(params, this.soTimeout); // 设置Socket连接超时时间
		HttpConnectionParams.setSocketBufferSize(params, 64 * 1024);// 设置socket缓存大小
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		// With expect-continue disabled, the request is sent at once instead of first waiting for
		// a 100 Continue reply.
		httpClient.getParams().setParameter("http.protocol.expect-continue",
				false);
		// Monthly-pay downloads use the proxy that UnicomProxyManager supplies, when it allows
		// one. Whether the URL is HTTPS is passed along so that the proxy info is built for that
		// scheme.
		if (monthly && UnicomProxyManager.canUseUnicomProxy()) {
			boolean isWap = AppInfoUtils.isWapNetwork();
			boolean httpsRequest = false;
			if(url != null){
				httpsRequest = url.startsWith("https://");
			}
		  	this.proxyConfig = UnicomProxyManager.createHttpProxyInfo(isWap,httpsRequest,url);
			httpClient.getParams().setParameter("http.route.default-proxy",
					this.proxyConfig.getProxyHost());
			this.proxyLabel = proxyConfig.describe();

		} else {
			// Otherwise a cmwap connection is routed through NetModeMonitor.fallbackIp on port 80.
			// The label only records which carrier proxy flag is on and does not change the
			// routing.
			if (isCmwap) {
				HttpHost proxyHost = new HttpHost(NetModeMonitor.fallbackIp,
						80, "http");
				httpClient.getParams().setParameter("http.route.default-proxy",
						proxyHost);
			}

			if (UnicomProxyManager.isUnicomProxyOn()) {
				this.proxyLabel = "UNI";
			} else if (UnicomProxyManager.isChinaNetProxyOn()) {
				this.proxyLabel = "CHN";
			} else {
				this.proxyLabel = "";
			}
		}
		// Without a default proxy, routes by the JVM's proxy setting (http.proxyHost), like the program's
		// other requests. A default proxy set above keeps the client's own planner, which honours it (the
		// selector-based planner does not).
		if (httpClient.getParams().getParameter("http.route.default-proxy") == null) {
			httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		}
		return httpClient;
	}
	
	/**
	 * 根据路由地址执行http Get请求
	 * 
	 * @param httpClient
	 * @param chainUrl
	 * @return
	 * @throws Exception
	 */
	private HttpResponse executeGet(HttpClient httpClient, String chainUrl) throws Exception {
		HttpResponse mHttpResponse;
		HttpGet mGet = new HttpGet(chainUrl);
		addProxyHeaders(mGet);
		mHttpResponse = httpClient.execute(mGet);
		return mHttpResponse;
	}
	
	private void addProxyHeaders(HttpGet get) {
		// Only the monthly-pay proxy path sets proxyConfig, so other requests go out without extra
		// headers.
		if (this.proxyConfig != null) {
			for (Header h : this.proxyConfig.getHeaderArray())
				get.addHeader(h);
		}
	}
	
	/**
	 * 封装HTTP响应结果
	 * 
	 * @param httpResponse
	 * @return
	 * @throws Exception
	 */
	private HttpResponseData wrapResponse(HttpResponse httpResponse) throws Exception {
		HttpResponseData mHttpResponseData = null;
		// A null response yields null, which DownloadTask2 treats as a failed request. A response
		// without an entity gives a null stream and a length of 0. An unknown length, which Apache
		// reports as negative, is passed through unchanged.
		if (httpResponse != null) {
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			DebugLog.logDebug("responseCode", "responseCode-->" + responseCode);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream in = httpEntity != null ? httpEntity.getContent() : null;
			long fileSize = httpEntity != null ? httpEntity.getContentLength() : 0;
			mHttpResponseData = new HttpResponseData(responseCode, in);
			mHttpResponseData.setContentLength(fileSize);
			Header ct = httpEntity != null ? httpEntity.getContentType() : null;
			if (ct != null) {
				mHttpResponseData.setContentType(ct.getValue());
			}
		}
		return mHttpResponseData;
	}
}

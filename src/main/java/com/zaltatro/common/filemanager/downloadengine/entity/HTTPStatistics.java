package com.zaltatro.common.filemanager.downloadengine.entity;

/**
 * The HTTP side of a download: the URLs it used, the first of them in front.
 */
public class HTTPStatistics {

	private String url;
	private String requestUrl;
	private String resolvedHost;
	private URLStatInfo[] urlStats;

	public HTTPStatistics() {
	}

	public String getUrl() {
		return url;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public String getResolvedHost() {
		return resolvedHost;
	}

	public URLStatInfo[] getUrlStatInfos() {
		return urlStats;
	}

	public URLStatInfo[] getUrlStats() {
		return urlStats;
	}

}

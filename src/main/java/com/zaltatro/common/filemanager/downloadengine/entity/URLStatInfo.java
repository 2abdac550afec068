package com.zaltatro.common.filemanager.downloadengine.entity;

/**
 * How one URL of a download went: the host it reached and its error code (0 when it worked).
 */
public class URLStatInfo {

	private String url;
	private String requestUrl;
	private String resolvedHost;
	private int errorCode;

	public URLStatInfo() {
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

	public int getErrorCode() {
		return errorCode;
	}

}

package com.zaltatro.common.filemanager.downloadengine.transfer;

import java.io.InputStream;

/**
 * The answer to one HTTP request of a download: status code, body stream, length and type.
 */
public class HttpResponseData {

	private final int responseCode;
	private final InputStream inputStream;
	private long contentLength;
	private String contentType;

	public HttpResponseData(int responseCode, InputStream inputStream) {
		this.responseCode = responseCode;
		this.inputStream = inputStream;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}

/*
 * Plain holder for one exception report, read by AbstractExceptionRequest.initParams(). oid is
 * fixed at construction, and eid is 0 with the one-argument constructor. status defaults to 0, and
 * content and requestUrl may stay null, in which case the request sends them as empty strings.
 */
package com.zaltatro.common.statistics.upload;

/**
 * Exception相关数据类
 * 
 */
public class ExceptionData {
	private int oid;
	private int eid;

	private int status;

	/**
	 * 异常原因
	 */
	private String content;

	/**
	 * 请求url
	 */
	private String requestUrl;

	public ExceptionData(int oid, int eid) {
		this.oid = oid;
		this.eid = eid;
	}

	@Override
	public String toString() {
		return "ExceptionData{" + "oid=" + oid + ", eid=" + eid + ", status="
				+ status + ", content='" + content + '\'' + ", requestUrl='"
				+ requestUrl + '\'' + '}';
	}

	public ExceptionData(int oid) {
		this(oid, 0);
	}

	public int getOid() {
		return oid;
	}

	public int getEid() {
		return eid;
	}

	public void setEid(int eid) {
		this.eid = eid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

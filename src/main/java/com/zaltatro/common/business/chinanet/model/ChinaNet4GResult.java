/*
 * Holds the fields that QueryChinaNet4GProtocol parses from a 4G query response, plus an exception
 * flag that it sets when the request or the parsing fails.
 */
package com.zaltatro.common.business.chinanet.model;

public class ChinaNet4GResult {
	public String status;
	public String error;
	public String user4G;
	public boolean exception;
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setError(String error) {
		this.error = error;
	}
	public String getUser4G() {
		return user4G;
	}
	public void setUser4G(String user_4G) {
		this.user4G = user_4G;
	}
	public void setException(boolean isException) {
		this.exception = isException;
		
	}
}

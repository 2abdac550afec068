/*
 * Mutable holder for the check's error code, which stays 0 until a response or failure sets it.
 */
package com.zaltatro.common.network.chinaip;

public class ChinaIpResult {

	private int errorCode;

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}

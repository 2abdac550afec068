/*
 * Holds the response code and message that come back when a share completes.
 */
package com.zaltatro.common.share.model;

public class ShareCompleteMsg {
	private int code;// 返回响应码

	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}

/*
 * Holds the message text that is reported when a share fails.
 */
package com.zaltatro.common.share.model;

public class ShareErrorMsg {
	// 错误提示信息
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String msg) {
		this.message = msg;
	}

}

package com.zaltatro.android.wxapi;

import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class ShareState {

	/**
	 * Plain holder: errCode starts at 0, defaultPic starts false, and mediaMessage stays null until
	 * set.
	 */
	private int errCode = 0;
	public boolean defaultPic = false;
	
	private WXMediaMessage mediaMessage = null;

	public WXMediaMessage getMediaMessage() {
		return mediaMessage;
	}

	public void setMediaMessage(WXMediaMessage mediaMessage) {
		this.mediaMessage = mediaMessage;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

}

/*
 * Wraps one WeChat SDK API object created on the application context. It reports whether WeChat is
 * installed and which API level it supports, sends outgoing share requests, and answers requests
 * that WeChat sends in. Each outgoing request carries a transaction string built by
 * buildTransaction from an optional type, the current time and, for any share type other than
 * DEFAULT, that type's name.
 */
package com.zaltatro.common.share.model;

import android.os.Bundle;

import com.zaltatro.common.app.KGCommonApplication;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXShareHelper {

	private IWXAPI wxApi;

	private ShareType shareType = ShareType.DEFAULT;

	public WXShareHelper() {
		wxApi = WXAPIFactory
				.createWXAPI(KGCommonApplication.getAppContext(), "YOUR_WX_APP_ID", false);
	}

	public WXShareHelper(ShareType shareType) {
		this();
		this.shareType = shareType;
	}

	public boolean isInstalled() {
		return wxApi.isWXAppInstalled();
	}

	public int getSupportApi() {
		return wxApi.getWXAppSupportAPI();
	}

	/**
	 * Uses "music" as the transaction type; true posts to the timeline scene and false to a single
	 * chat.
	 */
	public void shareMusic(boolean isTimeLineSupported, WXMediaMessage message) {
		sendMessage("music", isTimeLineSupported, message);
	}

	public void sendMessage(String traction, boolean isTimeLineSupported,
			WXMediaMessage message) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(traction);
		req.message = message;
		req.scene = isTimeLineSupported ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	public void sendResponse(Bundle bundle, boolean isTimeLineSupported,
			WXMediaMessage message) {
		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		// Reuses the incoming request's transaction, so the response is tied to that request.
		resp.transaction = getTransaction(bundle);
		resp.message = message;
		wxApi.sendResp(resp);

	}

	/**
	 * Example at time 1700: type "music" under DEFAULT gives "music1700"; under a share type named
	 * T it gives "Tmusic1700"; a null type gives just "1700".
	 */
	private String buildTransaction(String type) {
		StringBuilder builder = new StringBuilder();
		String time = (type == null) ? String.valueOf(System
				.currentTimeMillis()) : type
				+ System.currentTimeMillis();
		if (this.shareType == ShareType.DEFAULT) {
			builder.append(time);
		} else {
			builder.append(shareType.name()).append(time);
		}
		return builder.toString();
	}

	private String getTransaction(Bundle bundle) {
		GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
		return req.transaction;
	}

}

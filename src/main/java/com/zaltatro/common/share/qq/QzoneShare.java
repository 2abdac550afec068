/*
 * Shares to Qzone through the Tencent SDK and reports the result to a ShareListener. After init,
 * share stores its arguments in fields and runs doShare on the UI thread. doShare builds the
 * Bundle and calls publishToQzone when type is 3, and shareToQzone otherwise. The host activity
 * must forward onActivityResult so the result reaches qzoneListener, which maps the response to a
 * ShareCompleteMsg or a ShareErrorMsg and, for share_kuqun transactions, records APM_KUQUN_SHARE.
 */
package com.zaltatro.common.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.share.model.ShareCancelMsg;
import com.zaltatro.common.share.model.ShareErrorMsg;
import com.zaltatro.common.share.model.ShareListener;
import com.zaltatro.common.share.model.ShareCompleteMsg;
import com.zaltatro.common.utils.DebugLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ空间分享
 *
 */
public class QzoneShare {
	private Tencent tencent;
	private Activity activity;
	private String title;
	private String summary;
	private String imageUrl;
	private String targetUrl;
	private ShareListener shareListener;
	private String transaction;
	private boolean localImage = false;
	
	public void init() {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",KGCommonApplication.getAppContext());
	}
		
	/**
	 * Passes a null transaction, so no APM report is made, and type 1, so the share goes through
	 * shareToQzone.
	 */
	public void share(Activity activity,final ShareListener uiListener,String title,String summary,String targetUrl,String imgUrl) {
		share(activity, null, uiListener, title, summary, targetUrl, imgUrl, 1);
	}
	
	public void share(Activity activity,String transation,final ShareListener uiListener,String title,String summary,String targetUrl,String imgUrl,final int type) {
		this.activity = activity;
		this.transaction = transation;
		this.title = title;
		this.summary = summary;
		this.imageUrl = imgUrl;
		this.targetUrl = targetUrl;
		this.shareListener = uiListener;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doShare(type);
			}
		});
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Skips forwarding until init has created the Tencent instance.
		if(null != tencent) {
			// QQ空间分享的请求码
			if(requestCode == 10104) {
				Tencent.onActivityResultData(requestCode, resultCode, data, qzoneListener);
			}
		}
	}
	
	private void doShare(int type) {
		// A null or finishing activity only produces a log entry, so the listener hears nothing
		// for that call.
		if(activity != null && !activity.isFinishing()) {
			Bundle params = new Bundle();
			params.putInt("req_type", type);
			if(!TextUtils.isEmpty(title))
			params.putString("title", title);
			if(!TextUtils.isEmpty(targetUrl))
			params.putString("targetUrl", targetUrl);
			if(!TextUtils.isEmpty(summary))
			params.putString("summary", summary);
			params.putString("appName", "示例播放器");
			// The list always holds exactly one entry, imageUrl as given, even when it is null or
			// empty.
			ArrayList<String> imageUrls = new ArrayList<String>(1);
			imageUrls.add(imageUrl);
			if(!localImage)
			params.putStringArrayList("imageUrl", imageUrls);
			else
			params.putStringArrayList("imageLocalUrl", imageUrls);
			if(type == 3) {
				tencent.publishToQzone(activity, params, qzoneListener);
			} else {
				tencent.shareToQzone(activity, params, qzoneListener);
			}
		} else {
			DebugLog.logError("P2QQZoneModel","doShare activity is no running.");
		}
	}
	
	/**
	 * All three report methods act only when transaction starts with share_kuqun; failure and
	 * cancel differ only in the fs value they send.
	 */
	private void reportFailure(){
		if(!TextUtils.isEmpty(transaction)&&transaction.startsWith("share_kuqun")) {
			ApmReporter.getInstance().setSuccess(ApmDataEnum.APM_KUQUN_SHARE, false);
			ApmReporter.getInstance().addParam(ApmDataEnum.APM_KUQUN_SHARE, "fs", "4211103");
			ApmReporter.getInstance().recordEnd(ApmDataEnum.APM_KUQUN_SHARE,-2L);
		}
	}
	
	private void reportCancel(){
		if(!TextUtils.isEmpty(transaction)&&transaction.startsWith("share_kuqun")) {
			ApmReporter.getInstance().setSuccess(ApmDataEnum.APM_KUQUN_SHARE, false);
			ApmReporter.getInstance().addParam(ApmDataEnum.APM_KUQUN_SHARE, "fs", "4211102");
			ApmReporter.getInstance().recordEnd(ApmDataEnum.APM_KUQUN_SHARE,-2L);
		}
	}
	
	private void reportSuccess(){
		if(!TextUtils.isEmpty(transaction)&&transaction.startsWith("share_kuqun")) {
			ApmReporter.getInstance().setSuccess(ApmDataEnum.APM_KUQUN_SHARE, true);
			ApmReporter.getInstance().recordEnd(ApmDataEnum.APM_KUQUN_SHARE,-2L);
		}
	}
	
	IUiListener qzoneListener = new IUiListener() {

		@Override
		public void onComplete(Object response) {	
			// The APM result is reported once ret is read; a response without an int ret still
			// counts as success there.
			DebugLog.logDebugDefault("IRequestListener.onComplete: " + response.toString());
			// 根据返回的 ret 判断分享结果
			ShareCompleteMsg successMsg = new ShareCompleteMsg();
			try {
				JSONObject json = new JSONObject(response.toString());
				int ret =  json.getInt("ret");
				if (ret == 0) {
					reportSuccess();
				} else {
					reportFailure();
				}
				
				// Non-zero ret values still arrive through onComplete, and the code set here tells
				// them apart: 0 gives 1, the listed SDK codes give 4, and 100031 or 1001 give 2
				// with a fixed message. Example: ret 1001 calls reportFailure, then sends code 2
				// with the busy-server text.
				switch (ret) {
				case 0:
					successMsg.setCode(1);
					break;
				case -20:
				case -21:
				case -22:
				case -23:
				case -24:
				case -73:
				case 100014:
				case 100015:
				case 100016:
				case 100030:
					successMsg.setCode(4);
					break;
				case 100031:
					successMsg.setCode(2);
					successMsg.setMsg("第三方应用没有对该api操作的权限");
					break;
				case 1001:
					successMsg.setCode(2);
					successMsg.setMsg("QQ服务器繁忙, 请稍后重试");
					break;
				default :
					successMsg.setCode(2);
					successMsg.setCode(4);
					successMsg.setMsg(response.toString());
					break;
				}
			} catch (JSONException e) {
				reportSuccess();
				e.printStackTrace();
			}
			// Guards against a null uiListener passed to share.
			if(shareListener != null) {
				shareListener.onComplete(successMsg); 
			}
		}

		@Override
		public void onCancel() {
			reportCancel();
			DebugLog.logDebugDefault("IRequestListener.onCancel: ");
			if(shareListener != null) {
				shareListener.onCancel(new ShareCancelMsg()); 
			}
		}

		@Override
		public void onError(UiError uiError) {
			DebugLog.logDebugDefault("IRequestListener.onError: " + uiError.errorMessage);
			// Records the failure first, so it is reported even if notifying shareListener fails
			// below.
			reportFailure();
			try {
				ShareErrorMsg errorMsg = new ShareErrorMsg();
				errorMsg.setMessage(uiError.errorMessage);
				shareListener.onError(errorMsg);
			} catch(NullPointerException e) {
				
			}
		}
	};
	
}

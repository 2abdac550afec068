/*
 * Shares a title, summary, link and image to a QQ friend through the Tencent SDK and passes the
 * outcome to a ShareListener. After init creates the Tencent instance, either share overload
 * copies its arguments into fields and runs shareToQQ on the UI thread, which builds the Bundle
 * from those fields. The SDK result comes back only when the host activity forwards
 * onActivityResult, which hands it to qqUiListener. That listener notifies shareListener and, for
 * transactions starting with share_kuqun, records the APM_KUQUN_SHARE outcome.
 */
package com.zaltatro.common.share.qq;

import android.app.Activity;
import android.content.Context;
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
import com.tencent.open.utils.SystemUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShare {
	/**
	 * Created by init, which must run before any share reaches shareToQQ.
	 */
	private Tencent tencent;
	private Activity activity;
	private String title;
	private String summary;
	private String imageUrl;
	private String targetUrl;
	private ShareListener shareListener;
	private String transaction;
	/**
	 * Set through setLocalImage, and decides whether imageUrl is sent as a remote URL or as a
	 * local path.
	 */
	private boolean localImage = false;
	
	public void init() {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",KGCommonApplication.getAppContext());
	}
		
	/**
	 * Leaves transaction untouched, so a value set by an earlier call of the other overload still
	 * drives the APM reports.
	 */
	public void share(Activity activity,final ShareListener uiListener,String title,String summary,String targetUrl,String imgUrl) {
		this.activity = activity;
		this.title = title;
		this.summary = summary;
		this.imageUrl = imgUrl;
		this.targetUrl = targetUrl;
		this.shareListener = uiListener;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shareToQQ();
			}
		});
	}
	
	public void share(Activity activity,String transcation,final ShareListener uiListener,String title,String summary,String targetUrl,String imgUrl) {
		this.activity = activity;
		this.title = title;
		this.summary = summary;
		this.imageUrl = imgUrl;
		this.targetUrl = targetUrl;
		this.shareListener = uiListener;
		this.transaction = transcation;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shareToQQ();
			}
		});
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// QQ好友分享的请求码
		if(requestCode == 10103) {
			// Hands the result to qqUiListener, so the share callbacks fire from inside the host
			// activity's onActivityResult.
			Tencent.onActivityResultData(requestCode, resultCode, data, qqUiListener);
		}
	}
	
	public static boolean isMobileQQInstalled(Context context){
		return SystemUtils.checkMobileQQ(context);
	}
	
	IUiListener qqUiListener = new IUiListener() {
		
		@Override
		public void onError(UiError e) {
			DebugLog.logInfo("share_qq", "onError:errorCode"+e.errorCode+"&&errorDetail:"+e.errorDetail+"&&errorMessage:"+e.errorMessage);
			// Only errorCode -6 becomes a ShareErrorMsg and an APM failure; any other error is
			// only logged, and the listener is not told.
			if(e.errorCode == -6) {
				ShareErrorMsg s = new ShareErrorMsg();
				s.setMessage(e.errorMessage);
				shareListener.onError(s);
				reportFailure();
			}
		}
		
		@Override
		public void onComplete(Object response) {
			DebugLog.logInfo("share_qq", "onComplete"+response.toString());
			ShareCompleteMsg s = new ShareCompleteMsg();
			s.setMsg(response.toString());
			shareListener.onComplete(s);
			reportSuccess();
		}
		
		@Override
		public void onCancel() {
			DebugLog.logInfo("share_qq", "cancel share to qq");
			shareListener.onCancel(new ShareCancelMsg());
			reportCancel();
		}
	};
	
	private void shareToQQ() {
		Bundle params = new Bundle();
		//分享消息的标题。
		if(!TextUtils.isEmpty(title)) {
			params.putString("title",title);
		}
		//这条分享消息被好友点击后的跳转URL。
		if(!TextUtils.isEmpty(targetUrl)) {
			params.putString("targetUrl",targetUrl);
		}
		//分享消息的摘要。
		if(!TextUtils.isEmpty(summary)) {
			params.putString("summary",summary);
		}
		params.putString("appName","示例播放器");
		// Example: with localImage true, a path p is sent as imageLocalUrl together with req_type
		// 5; with localImage false, p is sent as imageUrl. An empty imageUrl adds no image key in
		// either case.
		if(!localImage && !TextUtils.isEmpty(imageUrl)) {
			//分享消息的图片URL。
			params.putString("imageUrl", imageUrl);  
		} else if(!TextUtils.isEmpty(imageUrl)) {
			//分享本地图片
			params.putString("imageLocalUrl",imageUrl);
			params.putInt("req_type", 5);
		}
		tencent.shareToQQ(activity,params, qqUiListener);
	}
	private void reportFailure(){
		// Reports only for transactions starting with share_kuqun; fs 4211103 sets this failure
		// apart from the 4211102 that reportCancel sends.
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
	public void setLocalImage(boolean shareLocalImage){
		this.localImage = shareLocalImage;
	}
}

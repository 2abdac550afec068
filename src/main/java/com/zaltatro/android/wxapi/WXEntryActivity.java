/*
 * Receives WeChat SDK callbacks: each intent is passed to IWXAPI.handleIntent, which calls onReq
 * or onResp on this activity. Requests either open the splash screen with a URL or go to a share
 * fragment loaded by reflection. Responses are routed by transaction prefix to a KTV handler, to
 * the one-shot authListener, or to the share toasts, listener and APM report. Both static
 * listeners are cleared after one use, and each response ends the activity.
 */
package com.zaltatro.android.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.share.model.ShareType;
import com.zaltatro.common.statistics.trace.TraceSource;
import com.zaltatro.common.statistics.trace2.KeywordTraceEvent;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.common.utils.TraceUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 处理微信命令的回调
 *
 */
public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler{
	
	public interface ShareResultListener {
		void onShareResult(int status);
	}
	public interface AuthResultListener {
		void onAuthResult(BaseResp resp);
	}
	
	public static AuthResultListener authListener;
	public static ShareResultListener shareListener;
	
	private IWXAPI wxApi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The false argument turns off the SDK's signature check.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxApi.handleIntent(getIntent(), this);
	}
	
	

    /* (non-Javadoc)
	 * @see com.tencent.mm.sdk.openapi.IWXAPIEventHandler#onReq(com.tencent.mm.sdk.modelbase.BaseReq)
	 */
	@Override
	public void onReq(BaseReq req) {
    	// A ShowMessageFromWX.Req whose extInfo starts with the fanxing URL opens SplashActivity
    	// with that URL. If that request has no message or media object, the activity just
    	// finishes. Every other request goes to handleRequest.
    	if (req != null && req instanceof ShowMessageFromWX.Req) {
    		ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req)req;
    		if (showReq.message != null && showReq.message.mediaObject != null) {
    			if (showReq.message.mediaObject instanceof WXAppExtendObject && ((WXAppExtendObject) showReq.message.mediaObject).extInfo.startsWith("kugouURL://start.fanxing")) {
                	String urlStr = ((WXAppExtendObject) showReq.message.mediaObject).extInfo;

                	Intent intent = new Intent();
                	 intent.setData(Uri.parse(urlStr));
                     intent.setAction("android.intent.action.VIEW");
                     intent.setClassName(this.getApplicationContext(), "com.zaltatro.android.app.splash.SplashActivity");
                     this.startActivity(intent);
                     finish();
    			} else {
					handleRequest(req);
    			}
    		} else {
    			finish();
    		}
    	} else {
    		handleRequest(req);
    	}
    	Log.d("EntryWechat", "req");
	}
	
	private void handleRequest(BaseReq req) {
		setContentView(AppResources.LayoutRes.comm_wx_entry_layout);
		// fragmentManager is set only here, so showFragment does nothing until a request reaches
		// this method.
		fragmentManager = getSupportFragmentManager();
		
		String clsName = "com.zaltatro.android.share.WXShareFragment";
		Fragment f = null;
		// The share fragment is loaded by class name, and nothing is shown if the class is absent.
		// The class must also implement WXEventHandler, or the cast throws, the exception is
		// printed and the activity finishes.
		if (isClassAvailable(clsName)) {
			try {
				f = (Fragment)Class.forName(clsName).newInstance();
				this.shareHandler =(WXEventHandler)f;
				// The fragment transaction is committed before the request is forwarded to the
				// fragment's handler.
				showFragment(f);
				shareHandler.onReq(req);
			} catch (Exception e) {
				e.printStackTrace();
				finish();
			}
		}
	}
	

	private WXEventHandler shareHandler;
	private FragmentManager fragmentManager;
	
	private void showFragment(Fragment f) {
		if (fragmentManager != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(AppResources.IdRes.simple_fragment, f);
			transaction.commit();
		}
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent); 
		// setIntent makes getIntent return the new intent, which handleIntent below reads.
		setIntent(intent);
		
        if (wxApi != null) {
        	wxApi.handleIntent(getIntent(), this);
        }
	}
	
	/* (non-Javadoc)
	 * @see com.tencent.mm.sdk.openapi.IWXAPIEventHandler#onResp(com.tencent.mm.sdk.modelbase.BaseResp)
	 */
	@Override
	public void onResp(BaseResp resp) {
		// An empty or null transaction skips routing and goes only through notifyResult, with no
		// APM report.
		if (!TextUtils.isEmpty(resp.transaction)) {
			// KTV responses go to a handler loaded by class name; a missing class does nothing,
			// and any exception from creating it or from its onResp is ignored.
			if (resp.transaction.startsWith(ShareType.KTV.name())) {
				String clsName = "com.zaltatro.ktv.android.share.entry.KTVWXEventHandler";
				if (isClassAvailable(clsName)) {
					try {
						WXEventHandler handler = (WXEventHandler)Class.forName(clsName).newInstance();
						handler.onResp(resp);
					} catch (Exception e) {
						
					}
				}
			} else if (resp.transaction.equals("weixin_login")) {
				// The login listener receives one response and is then cleared, so each login must
				// set it again; with no listener the response is dropped.
				if (authListener != null) {
					authListener.onAuthResult(resp);
					authListener = null;
				}
			} else {
				notifyResult(resp);
				
				reportShareApm(resp);
			}
			
			// This check is separate from the routing above. A successful response that went
			// through notifyResult and starts with this prefix posts the success event twice: once
			// in notifyResult and once here.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp.transaction.startsWith("KUGOUmusic")) {
				TraceUtil.postEvent(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.WX_SHARE_SUCCESS));
			}
		} else {
			notifyResult(resp);
		}
		Log.d("EntryWechat", "paramBaseResp");
		// The activity finishes after every response, whether or not a handler ran.
		finish();
	}
	/** 是否存在该类
	 * @param name
	 * @return
	 */
	private boolean isClassAvailable(String name) {
		// An exception such as ClassNotFoundException counts as absent; Errors thrown by loading
		// are not caught.
		try {
			Class.forName(name);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static void setShareResultListener(ShareResultListener listener) {
		// Replaces any listener already set; notifyResult clears it after one result.
		WXEntryActivity.shareListener = listener;
	}
	
	private void notifyResult(BaseResp resp) {
		// Auth-denied and user-cancel show toasts. Success shows a toast only when no listener is
		// set, and it always posts the success trace. Other codes show nothing.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			ToastUtil.showToast(KGCommonApplication.getAppContext(), "分享失败");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			ToastUtil.showToast(KGCommonApplication.getAppContext(), "取消分享");
			break;
		case BaseResp.ErrCode.ERR_OK:	
			if (WXEntryActivity.shareListener == null) {
				ToastUtil.showToast(KGCommonApplication.getAppContext(),"分享成功");
			}
			TraceUtil.postEvent(new KeywordTraceEvent(KGCommonApplication.getAppContext(), TraceSource.WX_SHARE_SUCCESS));
			break;
		default:
			break;
		}
		// The listener gets the raw errCode for every code, including codes without a toast, and
		// is then cleared.
		if (WXEntryActivity.shareListener != null) {
			WXEntryActivity.shareListener.onShareResult(resp.errCode);
			WXEntryActivity.shareListener = null;
		}
	}
	
	private void reportShareApm(BaseResp resp)
	{
		boolean success = resp.errCode == BaseResp.ErrCode.ERR_OK;
		// Only group-share transactions are reported. On failure the fixed error code is added as
		// the fs param, then the success flag is set and recordEnd closes the record with -2L.
		if (resp.transaction.startsWith(ShareType.KUGOU.name() + "share_kuqun")) {
			String errorCode = "4211102";
			
			if (!success) {
				ApmReporter.getInstance().addParam(ApmDataEnum.APM_KUQUN_SHARE, "fs", errorCode);
			}
			ApmReporter.getInstance().setSuccess(ApmDataEnum.APM_KUQUN_SHARE, success);
			ApmReporter.getInstance().recordEnd(ApmDataEnum.APM_KUQUN_SHARE, -2L);
		}
	}

}

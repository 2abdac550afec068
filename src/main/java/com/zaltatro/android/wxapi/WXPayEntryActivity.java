/*
 * Starts a WeChat payment from a JSON request in the intent and reports the outcome by broadcast.
 * onCreate reads the extras and registers the API. It then opens a web view URL, sends the parsed
 * PayReq, or records a negative error code, and finishes right away. Pay results arrive in onResp
 * and are broadcast there with their errCode and prepay id. Codes below -2 are broadcast again
 * from onDestroy.
 */
package com.zaltatro.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.IntentUtils;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbiz.OpenWebview;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
		
	private IWXAPI api;
	
	private String payReqJson = "";
	private String autoUrl = "";
	private String appType = "";
	
	private int resultCode = 1;
	private String prepayId = "";
	private boolean paymentSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.logInfo("WXPayEntryActivity", "WXPayEntryActivity.onCreate");
		// Transparent window and decor backgrounds are set before super.onCreate, so the screen
		// draws no background of its own.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().getDecorView().setBackgroundDrawable(null);
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.common_wx_pay_layout);
		
		readIntentExtras();
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_PAY_APP_ID");
		api.registerApp("YOUR_WECHAT_PAY_APP_ID");
		api.handleIntent(getIntent(), this);
		
		
		// resultCode starts at 1, which onDestroy never broadcasts. Every error code set in
		// onCreate is below -2 and so is broadcast. For example, empty JSON gives -6, which is
		// sent with an empty prepay id.
		if (TextUtils.isEmpty(payReqJson)) {
			setResultCode(-6);
			finish();
			return;
		}
		
		// A non-empty auto URL takes precedence over payment: only an OpenWebview request is sent,
		// and resultCode stays 1, so nothing is broadcast.
		if (!TextUtils.isEmpty(autoUrl)) {
			OpenWebview.Req req = new OpenWebview.Req();
			req.url = autoUrl;
			api.sendReq(req);
			finish();
			return;
		}
		PayReq req = WxPayHelper.parsePayReq(payReqJson);
		// prepayId is stored before the later checks, so an error broadcast from onDestroy carries
		// it.
		prepayId = req.prepayId;
		// -5 is set when WeChat is installed but WxPayHelper reports it as unsupported; the
		// request is then not sent.
		if (AppInfoUtils.isAppInstalled(this, "com.tencent.mm") && !WxPayHelper.isWeChatSupported(this)) {
			setResultCode(-5);
			finish();
			return;
		}
		// The request is sent before the install check, so a missing app gives -4 whatever sendReq
		// returned.
		paymentSent = api.sendReq(req);
		if (!AppInfoUtils.isAppInstalled(this, "com.tencent.mm")) {
			setResultCode(-4);
			finish();
			return;
		}
		// A failed send with the app installed records -3. On success resultCode stays 1 and the
		// result arrives later through onResp.
		if (!paymentSent) {
			setResultCode(-3);
		}
		finish();
	}
	
	@Override
	protected void onPause() {
		DebugLog.logInfo("WXPayEntryActivity", "WXPayEntryActivity.onPause");
		super.onPause();
		// Finishing on pause ends the activity as soon as another screen covers it.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		DebugLog.logInfo("WXPayEntryActivity", "WXPayEntryActivity.onDestroy");
		// Only codes below -2 are broadcast here. This covers -3 to -6 from onCreate, and a code
		// below -2 set in onResp is sent here again as well.
		if (resultCode < -2) {
			sendResultBroadcast();
		}
		if (api != null) {
			api.unregisterApp();
		}
		super.onDestroy();
	}
	
	private void sendResultBroadcast() {
		Intent intent = new Intent("com.zaltatro.android.action.wxpay.result");
		intent.putExtra("resultCode", resultCode);
		intent.putExtra("prepayId", prepayId);
		BroadcastHelper.sendBroadcast2(intent);
	}
	
	private void readIntentExtras() {
		if (getIntent() != null) {
			// With a null intent the fields keep their empty defaults, so onCreate stops with -6.
			payReqJson = IntentUtils.getStringExtra(getIntent(), "pay_req_json_str");
			appType = IntentUtils.getStringExtra(getIntent(), "pay_app_type");
			autoUrl = IntentUtils.getStringExtra(getIntent(), "pay_auto");
		}
	}
	
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("WXPayResp", "resp:"+resp);
		// Types 5 and 12 are both read as PayResp. The errCode becomes the result code, and the
		// response's prepay id replaces the stored one before broadcasting. Other types only
		// finish.
		if (resp.getType() == 5) {
			setResultCode(resp.errCode);
			PayResp payresp = (PayResp)resp;
			prepayId = payresp.prepayId;
			sendResultBroadcast();
		} else if (resp.getType() == 12) {
			setResultCode(resp.errCode);
			PayResp payresp = (PayResp)resp;
			prepayId = payresp.prepayId;
			sendResultBroadcast();
		}
		finish();
	}
	
	private void setResultCode(int code) {
		resultCode = code;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KeyEvent.KEYCODE_BACK; returning true consumes it, so back does not close
		// the screen.
		if (keyCode == 4)
			return true;

		return super.onKeyDown(keyCode, event);
	}
}

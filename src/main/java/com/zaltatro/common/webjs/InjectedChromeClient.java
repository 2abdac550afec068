/*
 * While the static enabled flag is true, injects the bridge script once per page load after
 * progress passes 25%, confirms alerts without showing them and answers prompts with the bridge's
 * result. When the flag is false, each callback falls back to WebChromeClient.
 * removeJavascriptInterfaces strips three named interfaces from a WebView, also only while
 * enabled.
 */
package com.zaltatro.common.webjs;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 支持JS接口注入的WebChromeClient<br/>
 * 1.页面加载进度超过25%时注入JS接口<br/>
 * 2.处理JS发来的prompt消息<br/>
 * 3.移除WebView中残留的JS接口
 */
public class InjectedChromeClient extends WebChromeClient {
	/***与JS交互的桥梁，提供注入脚本并处理JS消息
	**/
	private JsBridge jsBridge;
	/**
	 * Reset whenever progress is 25 or less, so a new page load gets the script again.
	 */
	private boolean injected;
	/**
	 * Static, so one switch covers every instance and is read on each callback.
	 */
	public static boolean enabled=false;//是否注入js接口  false时不注入

	/**
	 * The bridge gives the script injected past 25% progress and answers the page's prompts.
	 */
	public InjectedChromeClient(JsBridge jsBridge) {
		this.jsBridge = jsBridge;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		if(enabled){
			// Confirming and returning true tells the WebView the alert is handled, so no dialog
			// appears.
			result.confirm();
			return true;
		}
		return super.onJsAlert(view, url, message, result);
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if(enabled){
			if (newProgress <= 25) {
				injected = false;
			} else {
				// For example, progress 10 resets the flag, 30 injects and 80 skips because the
				// flag is already set.
				if (!injected) {
					// 当进度超过25％的时候，注入数据
					view.loadUrl(jsBridge.getInjectScript());
					// 标记注入标志
					injected = true;
					Log.d("InjectedChromeClient", " inject js interface completely on progress "+newProgress);
				}
			}
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		// The bridge's return value becomes the string the page's prompt call returns.
		if(enabled){
			// 处理与JS交互的消息
			result.confirm(jsBridge.handlePrompt(view, message));
			return true;
		}
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void removeJavascriptInterfaces(WebView webView){
		// removeJavascriptInterface exists from API 11 (HONEYCOMB), so older devices and null
		// views are skipped.
		if(enabled  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null){
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}
	}
}

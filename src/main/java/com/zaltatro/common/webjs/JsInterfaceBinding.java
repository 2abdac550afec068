/*
 * Groups a WebView, held through a weak reference so this object does not keep it alive, with a JS
 * interface name, an index and an attached flag that starts true.
 */
package com.zaltatro.common.webjs;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * js接口数据结构，集中管理WebView对象和注入的Js接口
 *
 */
public class JsInterfaceBinding{
	/**持有webView的弱引用**/
	private WeakReference<WebView> webViewRef;
	/**js接口的注入别名**/
	private String interfaceName;
	
	/**接口的索引值**/
	private int index;

	/**接口是否仍然有效的标志位**/
	private boolean attached=true;

	public JsInterfaceBinding(WebView webView, String interfaceName,int index) {
		this.webViewRef=new WeakReference<WebView>(webView);
		this.interfaceName=interfaceName;
		this.index=index;
	}
}

package com.zaltatro.common.webjs;

import android.webkit.WebView;

/**
 * 与JS交互的桥梁: gives the script that InjectedChromeClient injects into a page and answers the
 * prompt messages that the page's script sends.
 */
public interface JsBridge {

	String getInjectScript();

	String handlePrompt(WebView view, String message);
}

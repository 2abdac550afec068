package net.jaltador.small.webkit;

import android.webkit.WebView;

/**
 * Shows web bundle pages in the open WebActivity; a page sent before one is open waits for it.
 */
public class WebManager {
    private static WebManager instance;
    private WebView webView;
    private String pendingUrl;

    public static synchronized WebManager getInstance() {
        if (instance == null) {
            instance = new WebManager();
        }
        return instance;
    }

    public synchronized void sendUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        } else {
            pendingUrl = url;
        }
    }

    synchronized void attach(WebView view) {
        webView = view;
        if (pendingUrl != null) {
            view.loadUrl(pendingUrl);
            pendingUrl = null;
        }
    }

    synchronized void detach(WebView view) {
        if (webView == view) {
            webView = null;
        }
    }
}

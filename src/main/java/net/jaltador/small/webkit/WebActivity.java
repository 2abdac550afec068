package net.jaltador.small.webkit;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The page of a web bundle: a WebView that WebManager loads the bundle's URL into.
 */
public class WebActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        WebManager.getInstance().attach(webView);
    }

    @Override
    protected void onDestroy() {
        WebManager.getInstance().detach(webView);
        webView.destroy();
        super.onDestroy();
    }
}

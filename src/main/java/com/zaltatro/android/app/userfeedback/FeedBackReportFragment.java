/*
 * Shows the configured report page in a WebView inside a swipe-back activity. Three views take
 * turns being visible: a loading bar, a refresh/error bar and the page itself. onCreate loads the
 * URL only when one is configured. ReportWebViewClient switches to the error bar on a load error
 * and to the page when loading finishes, unless loadFailed is set; the refresh button clears that
 * flag and reloads. JavaScript alerts appear as the app's own dialog, and onDestroy tears the
 * WebView down and nulls it, which onPageFinished checks for.
 */
package com.zaltatro.android.app.userfeedback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.android.R;
import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.dialog.KugouAlertDialog;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.common.webjs.InjectedChromeClient;

/**
 * 类功能：意见反馈-投诉举报
 */
public class FeedBackReportFragment extends KGSwipeBackActivity {

    private static final String logTag = FeedBackReportFragment.class.getSimpleName();
    private WebView webView = null;
    private View loadingBar = null;
    private View refreshBar = null;
    /**
     * Stays empty when the config has no value; in that case onCreate loads nothing and leaves the
     * views in their layout state.
     */
    private String reportUrl = "";
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logInfo(logTag, "FeedBackReportFragment onCreate!");
        super.onCreate(savedInstanceState);
        // The layout must provide the web view, loading_bar and refresh_bar ids, and refresh_bar
        // must contain btn_refresh; the lookups below depend on them.
        setContentView(com.zaltatro.shiqu.R.layout.feedback_report_activity);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitleRes(com.zaltatro.android.R.string.feedback_report_title);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setBackVisibility(View.VISIBLE);

        webView = (WebView) this.findViewById(com.zaltatro.shiqu.R.id.feedbook_report_web_view);
        loadingBar = this.findViewById(com.zaltatro.shiqu.R.id.loading_bar);
        refreshBar = this.findViewById(com.zaltatro.shiqu.R.id.refresh_bar);
        reportUrl = ConfigManager.getInstance().getString(ConfigKeys.FEEDBACK_REPORT_URL);
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setDefaultTextEncodingName("utf-8");
        // LOAD_NO_CACHE makes every load, including a refresh, go to the network.
        set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new ReportWebViewClient());
        webView.setWebChromeClient(new JsAlertChromeClient(this));

        // On API 10 and below the vertical scrollbar is turned off.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            webView.setVerticalScrollBarEnabled(false);
        }
        refreshBar.findViewById(com.zaltatro.shiqu.R.id.btn_refresh).setOnClickListener(refreshClickListener);
        if (!TextUtils.isEmpty(reportUrl)) {
            showLoading();
            // Every loadUrl in this class comes right after removeJavascriptInterfaces, here, in
            // the refresh listener and in shouldOverrideUrlLoading; any new load should keep the
            // same pairing.
            InjectedChromeClient.removeJavascriptInterfaces(webView);
            webView.loadUrl(reportUrl);
        }
    }

    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onClick(View view) {
            // Reloads only when the network is reported available; otherwise it shows a toast and
            // leaves the current error view in place.
            if (AppInfoUtils.isNetworkAvailable(getApplicationContext())) {
                // The flag must be cleared before loading; otherwise onPageFinished would keep the
                // page hidden after an earlier failure.
                loadFailed = false;
                showLoading();
                InjectedChromeClient.removeJavascriptInterfaces(webView);
                webView.loadUrl(reportUrl);
            } else {
                ToastUtil.show(mContext, R.string.kg_no_available_network);
            }
        }
    };

    /**
     * Each show method makes exactly one of the three views visible and hides the other two.
     */
    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    private void showRefreshError() {
        refreshBar.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Set by onReceivedError and cleared only by the refresh button; while it is true,
     * onPageFinished does not reveal the page.
     */
    private boolean loadFailed = false;

    @Override
    protected void onDestroy() {
        DebugLog.logInfo(logTag, "FeedBackReportFragment onDestroy!");
        super.onDestroy();
        // The null assignment lets late callbacks such as onPageFinished see that the view is
        // gone.
        if (webView != null) {
            webView.removeAllViews();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }

    private class ReportWebViewClient extends WebViewClient {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView; returning true tells the WebView the app
            // has handled the navigation.
            InjectedChromeClient.removeJavascriptInterfaces(webView);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Replaces the failed page with empty HTML, then switches to the refresh bar and sets
            // loadFailed so later finish callbacks keep the WebView hidden.
            view.loadData("<html><p></p></html>", "text/html", "utf-8");
            showRefreshError();
            loadFailed = true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (!loadFailed && webView != null) {
                showWebView();
            }
        }
    }

    class JsAlertChromeClient extends WebChromeClient {

        private Activity activity;

        JsAlertChromeClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            // Uses the parent activity as the dialog context when this activity is hosted inside
            // one, and otherwise uses the activity itself.
            KugouAlertDialog.Builder builder = new KugouAlertDialog.Builder(activity.getParent() == null ? activity : activity.getParent());
            builder.setTitle("提示");
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Both the OK button and cancelling the dialog complete the JsResult;
                            // the page's script stays blocked in alert() until it is completed.
                            result.cancel();
                        }
                    });
            builder.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    });
            builder.show();

            // Returning true stops the WebView from showing its default alert.
            return true;
        }

        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }
}

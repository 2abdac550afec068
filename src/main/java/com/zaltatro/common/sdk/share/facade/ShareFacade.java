/*
 * Forwards sharing calls to a QQShare created for each instance. Its static initializer calls
 * SdkChecks.preloadWeibo once, when the class is initialized.
 */
package com.zaltatro.common.sdk.share.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.sdk.SdkChecks;
import com.zaltatro.common.share.qq.QQShare;
import com.zaltatro.common.share.model.ShareListener;

public class ShareFacade {

    private QQShare delegate = null;

    public ShareFacade() {
        delegate = new QQShare();
    }

    static {
        SdkChecks.preloadWeibo();
    }

    public void init() {
        delegate.init();
    }

    public void share(final Activity activity, final ShareListener uiListener,
            String title, final String summary, final String targetUrl,
            final String imgUrl) {

        delegate.share(activity, uiListener, title, summary, targetUrl, imgUrl);
    }

    /**
     * Passes the token to the delegate's token-taking share overload; otherwise the same as share.
     */
    public void shareWithTransaction(final Activity activity, String token,
            final ShareListener uiListener, String title,
            final String summary, final String targetUrl, final String imgUrl) {
        delegate.share(activity, token, uiListener, title, summary, targetUrl,
                imgUrl);
    }

    /**
     * The hosting Activity passes its onActivityResult here so the delegate sees activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		delegate.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static check that needs no instance: true when QQShare reports the mobile client installed.
     */
    public static boolean isAvailable(Context context) {
		return QQShare.isMobileQQInstalled(context);
    }

    public void setShareLocalImage(boolean local) {
		delegate.setLocalImage(local);
    }
}

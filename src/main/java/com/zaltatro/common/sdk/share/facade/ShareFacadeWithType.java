/*
 * The same forwarding wrapper as ShareFacade, but around a QzoneShare. It adds a share overload
 * that also takes a shareType int and passes it through unchanged.
 */
package com.zaltatro.common.sdk.share.facade;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.common.sdk.SdkChecks;
import com.zaltatro.common.share.qq.QzoneShare;
import com.zaltatro.common.share.model.ShareListener;

public class ShareFacadeWithType {

    private QzoneShare delegate = null;

    public ShareFacadeWithType() {
        delegate = new QzoneShare();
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
     * Token, texts, URLs and shareType go to the delegate's eight-argument share as given; no
     * checking happens here.
     */
    public void shareWithType(final Activity activity, String token,
            final ShareListener shareListener, String shareTitle,
            final String summary, final String targetUrl, final String imgUrl,
            int shareType) {
        delegate.share(activity, token, shareListener, shareTitle, summary, targetUrl,
                imgUrl, shareType);
    }

    /**
     * Forwarded so the delegate sees activity results from its share flow.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		delegate.onActivityResult(requestCode, resultCode, data);
    }
}

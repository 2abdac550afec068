/*
 * Closes a share screen: KGShareMainActivity is closed through finishAfter(500L), and any other
 * activity is finished at once.
 */
package com.zaltatro.framework.share.common;

import android.app.Activity;

import com.zaltatro.common.sharev2.tools.KGShareMainActivity;

public class ShareActivityHelper {
    /**
     * 关闭分享页面，KGShareMainActivity 延迟关闭
     * @param activity 要关闭的页面
     */
    public static void finishShareActivity(Activity activity) {
        // Null or already finishing activities are ignored, so finish is not requested twice.
        if (activity == null || activity.isFinishing()) return;
        if (activity instanceof KGShareMainActivity) {
            ((KGShareMainActivity)activity).finishAfter(500L);
        } else {
            activity.finish();
        }
    }
}

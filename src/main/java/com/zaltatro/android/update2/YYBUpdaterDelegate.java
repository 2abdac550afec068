/*
 * Each update entry point writes one trace log line under the YYBUpdaterDelegate tag naming the
 * call, onTMSelfUpdateSDKResume for the static resume hook and startCheckUpdate for the instance
 * method, and returns with no further work.
 */
package com.zaltatro.android.update2;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.android.setting.update.UpdateShowCallback;
import com.zaltatro.common.utils.DebugLog;

public class YYBUpdaterDelegate {

    public static void onSelfUpdateResume(Context context) {
        DebugLog.logTrace("YYBUpdaterDelegate", "onTMSelfUpdateSDKResume");
    }

    public void startCheckUpdate(Activity act, String updateMsg, String updateUrl,
                                 UpdateShowCallback beforeDialogShowCallback, boolean isForce) {
        DebugLog.logTrace("YYBUpdaterDelegate", "startCheckUpdate");
    }
}

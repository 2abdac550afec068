/*
 * Reports whether network work may proceed, and shows one user message when it may not.
 */
package com.zaltatro.android.netmusic.network;

import android.content.Context;

import com.zaltatro.android.R;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.ToastUtil;

public class NetworkChecker {
    /*
    * 这个方法用于检查网络是否可用
    * true-可用，对应的就是网络存在和联通的情况下
    * false-不可用，对应的是网络不存在或者不可联通的情况
    * */

    public static boolean checkNetwork(Context context) {
        boolean haveNet = true;
        // Device connectivity is checked first, with a toast on failure. EnvManager's online state
        // is checked only when that passes, and its failure shows the offline tip instead.
        if (!AppInfoUtils.isNetworkAvailable(context)) {
            ToastUtil.showToast(context, R.string.no_network);
            haveNet = false;
        } else if (!EnvManager.isOnline()) {
            AppInfoUtils.showOfflineTip(context);
            haveNet = false;
        } else {
            haveNet = true;
        }
        return haveNet;
    }
}

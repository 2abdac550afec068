/*
 * Builds request signatures and reads the installed app's version code; sign() feeds the
 * concatenated parameters to HashUtil and returns the lower-cased digest.
 */
package com.zaltatro.framework.mymusic.cloud.cloudsync.crypto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zaltatro.common.utils.HashUtil;

public class ApiSigner {

    public static String sign(long appId, String appKey, int clientver, String clienttime) {
        // The parts are joined with no separator, so appId 1001, appKey "k", clientver 7 and
        // clienttime "t" hash the string "1001k7t".
        String sign = appId + appKey + clientver + clienttime;
        return new HashUtil().hash(sign).toLowerCase();
    }

    /**
     * Returns 0 when the package lookup fails, so callers cannot tell a failed lookup from a real
     * version code of 0.
     */
    public static int getVersionCode(Context context) {
        int curVersionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            curVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return curVersionCode;
    }
}

/* Stand-in for the QQ SDK's system checks (the real SDK looks for the QQ app, which can't be had here: it answers as a phone where QQ is installed). */
package com.tencent.open.utils;

import android.content.Context;

public class SystemUtils {

    public static boolean checkMobileQQ(Context context) {
        return true;
    }
}

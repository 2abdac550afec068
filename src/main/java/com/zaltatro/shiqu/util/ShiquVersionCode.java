/*
 * Returns this app's version code plus a fixed 6400; for example, 120 gives 6520.
 */
package com.zaltatro.shiqu.util;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.AppInfoUtils;

public class ShiquVersionCode {
    private static final int BASE_VERSION_CODE = 6400;

    public static int getVersionOffsetCode() {
        return AppInfoUtils.getVersionCode(KGCommonApplication.getAppContext()) + BASE_VERSION_CODE;
    }
}

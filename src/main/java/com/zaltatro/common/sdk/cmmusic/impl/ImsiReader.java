/*
 * Returns GetAppInfoInterface.getIMSI's result for the given context unchanged.
 */
package com.zaltatro.common.sdk.cmmusic.impl;

import android.content.Context;

import com.cmsc.cmmusic.init.GetAppInfoInterface;

public class ImsiReader {
    public static String getImsi(final Context applicationContext) {
        return GetAppInfoInterface.getIMSI(applicationContext);
    }
}

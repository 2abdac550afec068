/*
 * Requests the module load once on class initialization, then reads the value through ImsiReader.
 */
package com.zaltatro.common.sdk.cmmusic.facade;

import android.content.Context;

import com.zaltatro.common.sdk.SdkChecks;
import com.zaltatro.common.sdk.cmmusic.impl.ImsiReader;

public class CmmusicSdkHelper {
    static {
        SdkChecks.loadCmmusicJar();
    }

    public static String getImsi(final Context applicationContext) {

        return ImsiReader.getImsi(applicationContext);
    }
}

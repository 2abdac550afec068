/*
 * Stand-in for the carrier music SDK's app-info reader (the carrier SDK can't be had here): the
 * IMSI is the SIM's subscriber id as the phone reports it, "" without a SIM or the permission.
 */
package com.cmsc.cmmusic.init;

import android.content.Context;
import android.telephony.TelephonyManager;

public class GetAppInfoInterface {

    public static String getIMSI(Context context) {
        try {
            String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }
}

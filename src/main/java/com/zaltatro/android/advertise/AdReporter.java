/*
 * Stand-in for the ad service's exposure report (ad services are not rebuilt here): it logs the
 * ad shown and where.
 */
package com.zaltatro.android.advertise;

import com.zaltatro.common.utils.DebugLog;

public class AdReporter {

	public static void report(int adId, int position) {
		DebugLog.logDebug("AdReporter", "ad " + adId + " shown at " + position);
	}
}

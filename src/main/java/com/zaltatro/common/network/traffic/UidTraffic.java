/*
 * Reads this app's uid once, when the class loads, and returns the TrafficStats received-byte
 * count for that uid.
 */
package com.zaltatro.common.network.traffic;

import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;

import com.zaltatro.common.app.KGCommonApplication;

public class UidTraffic
{

	private static int uid;
	static
	{
		ApplicationInfo app = KGCommonApplication.getAppContext().getApplicationInfo();
		uid = app.uid;
	}

	public static long getRxBytes()
	{
		return TrafficStats.getUidRxBytes(uid);
	}

}

/*
 * Binds Android services through the application context and, when a bind throws or returns false,
 * enables an explicitly named component that was switched off and binds once more.
 * ensureComponentEnabled reports whether it changed a component's state, and that result gates
 * each retry.
 */
package com.zaltatro.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;

public class ComponentUtils {

	public static boolean ensureComponentEnabled(ComponentName cname, Context context) {
		if (cname == null || context == null) {
			DebugLog.logInfo("KGComponentUtils", "checkAndEnableService failed : cname " + cname + ", context " + context);
			return false;
		}
		try {
			// Returns true only when the state was something other than enabled and was switched
			// on; an already enabled component or a failing package manager call yields false.
			if (PackageManager.COMPONENT_ENABLED_STATE_ENABLED != context.getPackageManager().getComponentEnabledSetting(cname)){
				context.getPackageManager().setComponentEnabledSetting(cname, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
				DebugLog.logInfo("KGComponentUtils", "checkAndEnableService " + cname + " COMPONENT_ENABLED_STATE_ENABLED");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		DebugLog.logInfo("KGComponentUtils", "checkAndEnableService failed : cname " + cname + ", context " + context);
		return false;
	}

	public static boolean bindServiceByClass(Context c, Class<?> ser,
			ServiceConnection conn, int flags) {
		if (c == null || ser == null || conn == null) {
			DebugLog.logError("KGComponentUtils", "c:" + c + "; ser:" + ser
					+ "; conn:" + conn);
			return false;
		}
		// setClass gives the intent an explicit component, so a retry through
		// ensureComponentEnabled has a name to enable.
		Intent in = new Intent().setClass(c, ser);
		return bindServiceSafely(c, in, conn, flags);
	}

	public static boolean bindServiceSafely(Context c, Intent in,
			ServiceConnection conn, int flags) {
		if (c == null || in == null || conn == null)
		{
			DebugLog.logError("KGComponentUtils", "c:" + c + "; in:" + in
					+ "; conn:" + conn);
			return false;
		}
		boolean ret = false;
		// Binding goes through the application context rather than the context passed in.
		c = c.getApplicationContext();
		try {
			ret = c.bindService(in, conn, flags);
		} catch (Exception e) {
			final ComponentName cname = in.getComponent();
			if (ensureComponentEnabled(cname, c)) {
				try {
					ret = c.bindService(in, conn, flags);
				} catch (Exception e1) {
					return ret;
				}
			}
		}
		// If the exception path already enabled the component, this check finds it enabled and
		// returns false, so no third bind is made.
		if (ret == false) {
			final ComponentName cname = in.getComponent();
			if (ensureComponentEnabled(cname, c)) {
				ret = c.bindService(in, conn, flags);
			}
		}
		return ret;
	}
}

/*
 * Decides from stored ChinaNet proxy state and the current network whether the telecom proxy can
 * be offered. It is a lazily created singleton that keeps the context passed on first creation.
 */
package com.zaltatro.common.business.unicom.imsi;

import android.content.Context;

import com.zaltatro.common.business.chinanet2.ChinanetDialogPreferences;
import com.zaltatro.common.business.chinanet2.ChinanetProxyPreferences;
import com.zaltatro.common.utils.AppInfoUtils;

public class UnicomProxyChecker {
	Context appContext;
	private static UnicomProxyChecker instance;

	public UnicomProxyChecker(Context c) {
		appContext = c;
	}

	public static UnicomProxyChecker getInstance(Context c) {
		if (instance == null) {
			instance = new UnicomProxyChecker(c);
		}
		return instance;
	}

	/**
	 * True only on a non-Wi-Fi connection, when the dialog's traffic SIM is telecom, matches the
	 * stored available SIM, has stored proxy status 2 (off) and is flagged strict 4G.
	 */
	public boolean isProxyAvailable() {
		ChinanetDialogPreferences dialogPrefs = ChinanetDialogPreferences.getInstance();
		String sim = dialogPrefs.getCurrentTrafficSim();
		boolean result = AppInfoUtils.isNetworkAvailable(appContext) && !AppInfoUtils.isWifiNetwork(appContext)
				&& UnicomImsiUtils.isTelecomSim(sim)
				&& sim.equals(ChinanetProxyPreferences.getInstance().getAvailableSim())
				&& ChinanetProxyPreferences.getInstance().getProxyStatus() == 2
				&& ChinanetProxyPreferences.getInstance().isStrict4gSim();
		return result;
	}

}

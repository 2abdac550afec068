/*
 * Reads a SIM's monthly-package result from QueryChinaNetMonthlyProtocol and turns it into stored
 * proxy state, and answers whether a SIM's proxy is on. Writers (enableChinaNetProxy,
 * disableChinaNetProxy, turnOffChinaNet) put one PrefBundle into ChinanetProxyPreferences. When
 * asked to notify, they also update ProxyPreferences' current standard SIM and status and send a
 * broadcast. Readers compare the SIM they are given with the stored available SIM and return the
 * stored status, with 2 meaning off. onProxyError reports a failure code to the UI or a relay,
 * re-queries a telecom standard SIM with notification on, and then uploads an exception record.
 */
package com.zaltatro.common.business.unicom.imsi;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.chinanet.model.ChinaNet4GResult;
import com.zaltatro.common.business.chinanet.model.ChinaNetMonthlyResult;
import com.zaltatro.common.business.chinanet2.ChinanetProxyPreferences;
import com.zaltatro.common.business.chinanet.protocol.ChinaNetStatTask;
import com.zaltatro.common.business.chinanet.protocol.QueryChinaNet4GProtocol;
import com.zaltatro.common.business.chinanet.protocol.QueryChinaNetMonthlyProtocol;
import com.zaltatro.common.business.unicom.ProxyPreferences;
import com.zaltatro.common.business.unicom.entity.UnicomStatusHolder;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.msgcenter.sync.UserStatusNotifier;
import com.zaltatro.common.preferences.provider.PrefBundle;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.service.relay.CallbackRelay;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.upload.ExceptionData;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

public class ProxyStatusUtil {

	public static Object lock = new Object();

	/**
	 * Storage keys passed to UnicomImsiUtils.loadImsi: imsi_0 by getUnicomImsi and imsi_1 by
	 * getChinaNetImsi.
	 */
	public static String imsi0Key = "imsi_0";
	public static String imsi1Key = "imsi_1";

	/**
	 * 查询流量包并设置是否可以免流
	 */
	public static boolean querySimProxy(String sim) {
		boolean result = false;
		// The labeled block lets a failed query leave with break, so result stays false and
		// nothing is stored.
		Builder: {
			ChinaNetMonthlyResult r = new QueryChinaNetMonthlyProtocol().query(sim);

			// A null result, a null status or any status other than "1" counts as a failed query.
			if (r == null || r.getStatus() == null || !r.getStatus().equals("1")) {
				break Builder;
			}

			// notify is false, so only the ChinaNet preferences are written, and the standard SIM
			// is set here instead, whatever the stat was.
			resetProxyStatus(sim, r, false);
			ProxyPreferences.getInstance().setCurrentStandradSim(sim);
			result = true;
		}
		return result;
	}

	/**
	 * 根据二次查询结果设置SIM卡免流状态
	 * 
	 * @param notify
	 *            是否发广播通知
	 */
	public static void resetProxyStatus(String sim, ChinaNetMonthlyResult r, boolean notify) {
		DebugLog.logDebug("unicom", "resetUnicomProxyStatus , result : " + r);
		// Only status "1" does anything, and a stat other than empty, "-1", "0" or "2" also stores
		// nothing.
		if ("1".equals(r.getStatus())) {
			String stat = r.getStat();
			if (TextUtils.isEmpty(stat) || "-1".equals(stat)) {
				// The extra 4G query runs only on the off path, because is_4g_sim is the one value
				// here that the package result does not give.
				boolean is4gSim = query4GSim(sim);
				turnOffChinaNet(sim, r.getCallNumber(), is4gSim, notify);
				// The traffic code sent for "ctm" is 0 when the proxy is off or unsubscribed and 4
				// when it is enabled.
				UserStatusNotifier.updateTrafficStatus("ctm", 0);
			} else if ("0".equals(stat)) {
				enableChinaNetProxy(sim, r.getCallNumber(), r.getSubscribeTime(), notify);
				UserStatusNotifier.updateTrafficStatus("ctm", 4);
			} else if ("2".equals(stat)) {
				disableChinaNetProxy(sim, r.getCallNumber(), r.getSubscribeTime(), r.getUnsubscribeTime(), notify);
				UserStatusNotifier.updateTrafficStatus("ctm", 0);
			}
		}
	}

	/**
	 * Returns true in three cases: user4G is "1" (strict flag set true), status is "0" (strict
	 * flag set false), or the result is flagged as an exception. In the exception case the strict
	 * flag is set false only when status is "1". Any other result returns false and leaves the
	 * strict flag as it was.
	 */
	private static boolean query4GSim(String sim) {
		ChinaNet4GResult r4g = new QueryChinaNet4GProtocol().query(sim);
		boolean is4gSim = false;
		if ("1".equals(r4g.getUser4G())) {
			is4gSim = true;
			ChinanetProxyPreferences.getInstance().setStrict4gSim(true);
		} else if ("0".equals(r4g.getStatus())) {
			is4gSim = true;
			ChinanetProxyPreferences.getInstance().setStrict4gSim(false);
			DebugLog.logInfo("zzm-telecom", "is 0 ");
		} else if (r4g.exception) {
			// 网络异常的情况下将该sim卡看做4g
			is4gSim = true;
			if ("1".equals(r4g.getStatus())) {
				ChinanetProxyPreferences.getInstance().setStrict4gSim(false);
				DebugLog.logInfo("zzm-telecom", "isException--");
			}
		}

		return is4gSim;
	}

	/**
	 * 启用电信免流
	 * 
	 * @param notify
	 *            ：是否发广播通知
	 */
	public static void enableChinaNetProxy(String sim, String callNumber, String subTime, boolean notify) {
		DebugLog.logDebug("unicom", "ChianNetProxyOn() , sim : " + sim + " phoneNum : " + callNumber);
		// All keys go into one bundle so they are saved together by a single saveValues call.
		PrefBundle bundle = new PrefBundle();
		bundle.putString("current_available_chiannet_sim", sim);
		bundle.putString("current_available_phone", callNumber);
		bundle.putString("sub_chiannet_time", subTime);
		bundle.putInt("proxy_status", 1);
		bundle.putString("sub_chiannet_status", "0");
		bundle.putBoolean("is_4g_sim", true);
		// Both timestamps are taken from separate calls to the current time, and only the enable
		// path stores them.
		bundle.putLong("curren_time", AppInfoUtils.getCurrentTime());
		bundle.putLong("month_time", AppInfoUtils.getCurrentTime());
		ChinanetProxyPreferences.getInstance().saveValues(bundle);
		if (notify) {
			ProxyPreferences.getInstance().setCurrentStandradSim(sim);
			ProxyPreferences.getInstance().setCurrentStandradProxyStatus(true);
			BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action_chiannet_sim_is_changed"));
		}
	}

	/**
	 * 禁用电信免流
	 * 
	 * @param notify
	 *            :是否发广播通知
	 */
	public static void disableChinaNetProxy(String sim, String callNumber, String subTime, String unSubTime, boolean notify) {
		DebugLog.logDebug("unicom", "ChianNetProxyOff() , sim : " + sim + " phoneNum : " + callNumber);
		PrefBundle bundle = new PrefBundle();
		bundle.putString("current_available_chiannet_sim", sim);
		bundle.putString("current_available_phone", callNumber);
		bundle.putString("sub_chiannet_time", subTime);
		bundle.putString("unsub_chiannet_time", unSubTime);
		// proxy_status is stored as 1, the same as on enable, and with notify the standard status
		// is set true. The unsubscribed state is carried only by sub_chiannet_status and the
		// unsubscribe time.
		bundle.putInt("proxy_status", 1);
		bundle.putInt("sub_chiannet_status", 1);
		bundle.putBoolean("is_4g_sim", true);
		bundle.putString("sub_chiannet_status", "2");
		ChinanetProxyPreferences.getInstance().saveValues(bundle);

		if (notify) {
			ProxyPreferences.getInstance().setCurrentStandradSim(sim);
			ProxyPreferences.getInstance().setCurrentStandradProxyStatus(true);
			BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action_chiannet_sim_is_changed"));
		}
	}

	/**
	 * Stores proxy_status 2, which readers treat as off, together with the caller's 4G flag, and
	 * writes no subscribe timestamps.
	 */
	public static void turnOffChinaNet(String sim, String callNumber, boolean is4gSim, boolean notify) {
		DebugLog.logDebug("unicom", "ChianNetOff() , sim : " + sim + " phoneNum : " + callNumber);
		PrefBundle bundle = new PrefBundle();
		bundle.putString("current_available_chiannet_sim", sim);
		bundle.putString("current_available_phone", callNumber);
		bundle.putInt("proxy_status", 2);
		bundle.putBoolean("is_4g_sim", is4gSim);
		bundle.putString("sub_chiannet_status", "-1");
		ChinanetProxyPreferences.getInstance().saveValues(bundle);

		if (notify) {
			ProxyPreferences.getInstance().setCurrentStandradSim(sim);
			ProxyPreferences.getInstance().setCurrentStandradProxyStatus(false);
			BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action_chiannet_sim_is_changed"));
		}
	}

	/**
	 * 获取免流状态
	 * 
	 * @return 2.没有开启; 1:开启
	 */
	public static int getProxyStatusForSim(String sim) {
		// A telecom SIM is looked up in the ChinaNet preferences and a Unicom SIM in
		// ProxyPreferences. For example, if the stored telecom SIM is "A" and "B" is asked for,
		// the result falls through to 2.
		if (UnicomImsiUtils.isTelecomSim(sim)) {
			String chinaNetSim = ChinanetProxyPreferences.getInstance().getAvailableSim();
			if (chinaNetSim.equals(sim)) {
				return ChinanetProxyPreferences.getInstance().getProxyStatus();
			}
		} else if (UnicomImsiUtils.isUnicomSim(sim)) {
			String unicomSim = ProxyPreferences.getInstance().getCurrentAvailableSim();
			if (unicomSim.equals(sim)) {
				return ProxyPreferences.getInstance().getProxyStatus();
			}
		}
		return 2;
	}

	/**
	 * 获取当前免流状态
	 * 
	 * @return 2.没有开启; 1:开启
	 */
	public static int getCurrentProxyStatus() {
		// Uses the standard SIM recorded by querySimProxy or by a notifying writer.
		String sim = ProxyPreferences.getInstance().getCurrentStandradSim();
		return getProxyStatusForSim(sim);
	}

	/**
	 * 当前标准SIM卡是否开启免流
	 */
	public static boolean isProxyOn() {
		return getCurrentProxyStatus() == 1;
	}

	/**
	 * 是否任意当前SIM卡开启免流
	 */
	public static boolean isAnySimProxyOn() {
		boolean isExitSimProxyOn = false;
		// The Unicom SIM is checked first, and the telecom side is consulted only when the Unicom
		// side is not on.
		String unicomSim = ProxyPreferences.getInstance().getCurrentAvailableSim();
		if (UnicomImsiUtils.isUnicomSim(unicomSim) && ProxyPreferences.getInstance().getProxyStatus() == 1) {
			isExitSimProxyOn = true;
		} else {
			String chianNetSim = ChinanetProxyPreferences.getInstance().getAvailableSim();
			if (ChinanetProxyPreferences.getInstance().getProxyStatus() == 1 && UnicomImsiUtils.isTelecomSim(chianNetSim)) {
				isExitSimProxyOn = true;
			}

		}
		DebugLog.logErrorAll("unicom", "isExitSimProxyOn:" + isExitSimProxyOn);
		return isExitSimProxyOn;
	}

	/**
	 * 当联通，电信免流失败处理
	 */
	public static void onProxyError(int statusCode, String url) {
		// Code 803 is reported only when that user setting is enabled: through EventBus while the
		// app is in the foreground, otherwise through CallbackRelay.
		if (statusCode == 803 && UserSettings.isKey44Enabled()) {
			if (AppInfoUtils.isAppForeground(KGCommonApplication.getAppContext())) {
				EventBus.getDefault().post(new UnicomStatusHolder(statusCode));
				DebugLog.logError("TrafficMonthlyUtil", "前台");
			} else {
				CallbackRelay.notifyStatus(statusCode);
				DebugLog.logError("TrafficMonthlyUtil", "后台");
			}
		}
		// Whatever the code, a telecom standard SIM is re-queried and reset with notify true so
		// listeners get the broadcast, and the statistic is sent after that in every case.
		String sim = ProxyPreferences.getInstance().getCurrentStandradSim();
		Builder: if (UnicomImsiUtils.isTelecomSim(sim)) {
			ChinaNetMonthlyResult r = new QueryChinaNetMonthlyProtocol().query(sim);
			if (r == null || r.getStatus() == null || !r.getStatus().equals("1")) {
				break Builder;
			}
			resetProxyStatus(sim, r, true);
		}
		sendProxyExceptionStat(statusCode, url);
	}

	/**
	 * 发送电信免流失败统计
	 */
	private static void sendProxyExceptionStat(int statusCode, String url) {
		DebugLog.logInfo("TrafficMonthlyUtil", "sendChinaNetProxyException");
		// Builds an exception record with fixed numeric ids plus the failing code and URL, and
		// uploads it asynchronously through ChinaNetStatTask.
		ExceptionData exceptionData = new ExceptionData(86, 1002007);
		exceptionData.setStatus(statusCode);
		exceptionData.setRequestUrl(url);
		exceptionData.setContent("电信免流代理失败错误码:" + statusCode);
		StatisticsSender.sendAsync(new ChinaNetStatTask(KGCommonApplication.getAppContext(), exceptionData));
	}

	public static String getUnicomImsi() {
		return UnicomImsiUtils.loadImsi(KGCommonApplication.getAppContext(), imsi0Key);
	}

	public static String getChinaNetImsi() {
		return UnicomImsiUtils.loadImsi(KGCommonApplication.getAppContext(), imsi1Key);
	}
}

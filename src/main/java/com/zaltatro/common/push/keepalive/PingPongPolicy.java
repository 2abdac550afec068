/*
 * Adapts the keep-alive ping interval, in seconds, by a binary search between a lower and an upper
 * bound, and keeps the settled value per network name and server in SharedPreferences. Bounds and
 * suggestion come from the connected command, with 0 falling back to 240, 10 and 60. A cached
 * interval replaces the suggestion unless a reset is asked for. Each pong raises the lower bound
 * to the current probe and tries the midpoint; each timeout lowers the upper bound. Once the
 * bounds are within one second the interval becomes stable, is saved and is reported as a net
 * quality record. While the screen is off the interval is fixed at the maximum. Callers read the
 * result through getIntervalMs.
 */
package com.zaltatro.common.push.keepalive;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.common.apm.NetQualityEntity;
import com.zaltatro.common.apm.netquality.NetQualityData;
import com.zaltatro.common.apm.netquality.NetQualityPolicy;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.push.PushManager2;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.useraccount.auth.AccountUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;

/**
 * 拟合心跳算法
 * 根据服务器数据,不同的ap来决定不同的拟合算法
 */
public class PingPongPolicy {
	private String TAG = "PingPongPolicy";
	private PingPongParams params;

	/**
	 * These defaults are in seconds; when reset is false the constructor replaces the bounds with
	 * the values from params.
	 */
	private int maxInterval = 240;
	private int suggestInterval = 60;
	private int minInterval = 10;
	/**
	 * interval is what getIntervalMs hands out; suggestInterval is the current probe of the
	 * search, and the two can differ while the screen is off.
	 */
	private int interval;
	private boolean stable;
	private int failCount;
	private boolean sleeping;
	/**
	 * Set when the screen turns on, so that the first timeout after waking only clears this flag
	 * and does not shrink the interval.
	 */
	private boolean hasSleeped;
	private String server;
	private String networkName;

	public PingPongPolicy(ConnectedCmdParams cmdParams, String server) {
		this.server = server;
		networkName = NetworkUtils.getNetworkName(KGCommonApplication.getAppContext());
		DebugLog.logDebug(TAG, "new PingPongPolicy params=" + cmdParams+", server="+server);
		// PingPongParams takes max, min, suggest in that order, unlike onConnected's arguments.
		params = new PingPongParams(
				cmdParams.max != 0 ? cmdParams.max : maxInterval,
				cmdParams.min != 0 ? cmdParams.min : minInterval,
				cmdParams.suggest != 0 ? cmdParams.suggest : suggestInterval);
		if (cmdParams.reset) {
			reset();
		} else {
			minInterval = params.min;
			maxInterval = params.max;
			int cache = loadPingInterval(networkName, this.server);
			// A cache value of 0 means nothing was saved for this network and server, or that
			// reset cleared it.
			suggestInterval = cache != 0 ? cache:params.suggest;
			setInterval(suggestInterval);
		}
	}

	/**
	 * 返回心跳最大时间(毫秒),默认4分钟
	 */
	public long getMaxIntervalMs() {
		// params is set in the constructor. Example: max 240 gives 240000 ms.
		return params != null ? params.max * 1000 : -1;
	}

	public void onScreenChanged(boolean isOn) {
		DebugLog.logDebug(TAG, "screen isOn=" + isOn);
		if (isOn) {
			sleeping = false;
			hasSleeped = true;
			setInterval(suggestInterval);
		} else {
			sleeping = true;
			hasSleeped = false;
			// This uses params.max rather than maxInterval, so the search bounds are left
			// untouched while sleeping.
			setInterval(params.max);
		}
	}

	/**
	 * @param min       十秒
	 * @param max       最大间隔,四分钟
	 * @param suggest   默认值
	 * @param resetFlag flag false 不变动, true, 重置
	 */
	public void onConnected(int min, int max, int suggest, boolean resetFlag) {
		DebugLog.logDebug(TAG, "connected : min=" + min + ", max=" + max + ", suggest=" + suggest + ", reset=" + resetFlag);

		int realMax = max == 0 ? 240 : max;
		int realMin = min == 0 ? 10 : min;
		int realSuggest = suggest == 0 ? 60 : suggest;

		PingPongParams newParams = new PingPongParams(realMax,realMin,realSuggest);
		// Only a change in max, min or suggest restarts the search; identical values keep the
		// current progress and stable state.
		if (!params.equals(newParams)) {
			params = newParams;
			minInterval = params.min;
			maxInterval = params.max;

			int cache = loadPingInterval(networkName, this.server);
			suggestInterval = cache != 0 ? cache:params.suggest;
			setInterval(suggestInterval);
			stable = false;
			failCount = 0;
		}
		// The reset runs after any params change, so it wins: it goes back to params.suggest and
		// clears the saved interval.
		if (resetFlag) {
			reset();
		}
	}

	/**
	 * 拟合算法:二分递归查找
	 */
	public void onPong() {
		DebugLog.logDebug(TAG, "onPong isStable=" + stable + ", min=" + minInterval + ", max=" + maxInterval + ", suggest=" + suggestInterval);

		failCount = 0;
		// A pong while stable or sleeping only clears failCount.
		if (!stable && !sleeping) {
			if (maxInterval - minInterval <= 1) {
				stable = true;
				savePingInterval(networkName, server, suggestInterval);
				setInterval(suggestInterval);
				String kgid = ConfigManager.getInstance().getString(ConfigKeys.APP_ID);
				NetQualityData data = NetQualityData.create(server, 1, getIntervalMs(), 0,
						PushManager2.getInstance(KGCommonApplication.getAppContext()).getSessionUrl(), System.currentTimeMillis() / 1000, 0, "",
						PushManager2.getInstance(KGCommonApplication.getAppContext()).getServerId(), TextUtils.isEmpty(kgid) ? 0 : Integer.valueOf(kgid), AccountUtil.getUserId(KGCommonApplication.getAppContext()));
				if(data != null) {
					NetQualityEntity entity = new NetQualityEntity(NetQualityPolicy.KEEPLIVE, data);
					CommonServiceUtil.reportNetQuality(entity);
				}
			} else {
				minInterval = suggestInterval;
				// Integer division floors. Example with bounds 10..240 and probe 60: a pong gives
				// min 60, probe 150; another gives min 150, probe 195.
				suggestInterval = (maxInterval + minInterval) / 2;
				setInterval(suggestInterval);
			}
		}
	}


	public void reset() {
		DebugLog.logDebug(TAG, "reset");
		minInterval = params.min;
		maxInterval = params.max;
		suggestInterval = params.suggest;
		setInterval(suggestInterval);
		stable = false;
		failCount = 0;
		savePingInterval(networkName, server, 0);
	}

	/**
	 * 心跳超时: 缩小心跳间隔
	 */
	public void onTimeout() {
		DebugLog.logDebug(TAG, "onTimeout stable=" + stable + ", min=" + minInterval + ", max=" + maxInterval + ", suggest=" + suggestInterval);
		DebugLog.logDebug(TAG, "onTimeout sleeping=" + sleeping + ", hasSleeped=" + hasSleeped);
		// A first timeout after the screen comes on is absorbed without changing the interval.
		if (!sleeping && hasSleeped) {
			hasSleeped = false;
		} else if (sleeping) {
			// 屏幕关闭，固定长心跳
			setInterval(params.max);
		} else if (suggestInterval <= params.min) {
			// 最小心跳
			stable = true;
			failCount = 0;
			// At the floor the policy settles on the server's suggestion, not on the probe, and
			// nothing is saved to preferences here.
			setInterval(params.suggest);
			String kgid = ConfigManager.getInstance().getString(ConfigKeys.APP_ID);
			NetQualityData data = NetQualityData.create(server, 1, getIntervalMs(), 0,
					PushManager2.getInstance(KGCommonApplication.getAppContext()).getSessionUrl(), System.currentTimeMillis() / 1000, 0, "",
					PushManager2.getInstance(KGCommonApplication.getAppContext()).getServerId(), TextUtils.isEmpty(kgid) ? 0 : Integer.valueOf(kgid), AccountUtil.getUserId(KGCommonApplication.getAppContext()));
			if(data != null) {
				NetQualityEntity entity = new NetQualityEntity(NetQualityPolicy.KEEPLIVE, data);
				CommonServiceUtil.reportNetQuality(entity);
			}
		} else if (stable) {
			// failCount is cleared by every pong, so only three timeouts in a row reopen the
			// search. The search restarts with the full bounds but from the settled interval.
			if (++failCount >= 3) {
				stable = false;
				failCount = 0;
				maxInterval = params.max;
				minInterval = params.min;
				DebugLog.logDebug(TAG, "stable=true, fail=3 : ping delay=" + suggestInterval);
				setInterval(suggestInterval);
			}
		} else {
			stable = false;
			if (maxInterval - minInterval <= 1) {
				maxInterval = suggestInterval;
				// The bounds have collapsed yet timeouts go on, so the lower bound reopens.
				// Example: probe 172 gives max 172, min 10, probe 91.
				minInterval = params.min;
				suggestInterval = (maxInterval + minInterval) / 2;
				DebugLog.logDebug(TAG, "stable=false, <=1 : ping delay=" + suggestInterval);
				setInterval(suggestInterval);
			} else {
				maxInterval = suggestInterval;
				// Example: min 60 with probe 150 timing out gives max 150, probe 105.
				suggestInterval = (maxInterval + minInterval) / 2;
				setInterval(suggestInterval);
			}
		}
	}

	public void setInterval(int intervalS) {
		interval = intervalS;
	}

	public long getIntervalMs() {
		//因为服务器返回的是秒,请求的时间是毫秒
		return interval * 1000;
	}

	//以网络类型和ip地址为key, 保存每个网络状态下的心跳:
	private void savePingInterval(String networkName, String server,
								  int pingIntervalS) {
		DebugLog.logDebug(TAG, "set pref : networkName=" + networkName + ", server="+server+", interval=" + pingIntervalS);

		SharedPreferences spf = KGCommonApplication.getAppContext().getSharedPreferences(
				"ping-interval", Context.MODE_PRIVATE
		);
		SharedPreferences.Editor editor = spf.edit();
		// The key is the network name directly joined to the server with no separator; commit
		// writes synchronously.
		editor.putInt(networkName+server, pingIntervalS);
		editor.commit();
	}

	private int loadPingInterval(String networkName, String server) {

		int pingIntervalS = 0;
		// The lookup is skipped, returning 0, only when both network name and server are empty.
		if (!TextUtils.isEmpty(networkName) || !TextUtils.isEmpty(server)) {
			SharedPreferences pref = KGCommonApplication.getAppContext().getSharedPreferences(
					"ping-interval", Context.MODE_PRIVATE
			);
			pingIntervalS = pref.getInt(networkName+server, 0);
			DebugLog.logDebug(TAG, "get pref : networkName=" + networkName +", server="+server+ ", interval=" + pingIntervalS);
		}
		return pingIntervalS;
	}

	/**
	 * equals compares all three values; onConnected uses it to detect changed server params.
	 */
	public class PingPongParams {
		int max;
		int min;
		int suggest;

		public PingPongParams(int max, int min, int suggest) {
			this.max = max;
			this.min = min;
			this.suggest = suggest;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			PingPongParams that = (PingPongParams) o;

			if (max != that.max) return false;
			if (min != that.min) return false;
			return suggest == that.suggest;
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}
	}
}

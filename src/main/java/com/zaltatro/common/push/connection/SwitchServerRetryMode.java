package com.zaltatro.common.push.connection;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.SignUtils;
import com.zaltatro.common.push.ErrorClassifier;
import com.zaltatro.common.push.PushManager2;
import com.zaltatro.common.push.connection.event.UserIdentity;
import com.zaltatro.common.push.keepalive.ConnectedCmdParams;
import com.zaltatro.common.push.error.TokenException;
import com.zaltatro.common.push.exception.ExceptionEntity;
import com.zaltatro.common.push.exception.ExceptionEntityFactory;
import com.zaltatro.common.push.health.HealthStat;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * push连接核心
 */
public class SwitchServerRetryMode extends BasePushConnection {
	/**重试最大时间*/
	private static long maxDelay = 1000 * 60 * 30;
	/**最初时间*/
	private static long baseDelay = 1000 * 60 * 2;
	/**服务器地址*/
	private List<String> servers = new ArrayList<String>();
	/**地址*/
	private List<String> addresses = new ArrayList<String>();
	/**临时地址*/
	private List<String> tempAddresses = new ArrayList<String>();
	/**临时地址使用中*/
	private boolean usingTempAddresses = false;
	/**额外副本*/
	private int extraDomainCopies = 0;
	/**重试次数*/
	private int retryCount = 0;
	/**超时时间*/
	private int timeout = 30 * 1000;
	/**地址选择器*/
	private int addressIndex;
	/**拨测策略*/
	private boolean addressToggle = true;
	/**最后连接时间*/
	private long lastConnectTime;

	/**
	 * Server hosts come first in addresses, so the walk tries them before the configured defaults;
	 * a null or empty list leaves servers as its initial empty list.
	 */
	public SwitchServerRetryMode(List<String> servers, PushManager2 pushImpl) {
		super(ConfigManager.getInstance().getConfig(ConfigKeys.PUSH_WEBSOCKET_URL), pushImpl);
		if (servers != null && servers.size() > 0) {
			this.servers = servers;
			addresses.addAll(servers);
		}
		addDefaultAddresses();
		addressIndex = 0;
	}

	/**
	 * 添加配置文件中的默认地址
	 */
	private void addDefaultAddresses() {
		// Host and port of the configured websocket URL, appended once unless it is already
		// present.
		String domain = NetworkUtils.getHostWithPort(baseUrl);//拨测域名
		if (!addresses.contains(domain)) {
			addresses.add(domain);
		}
		// Only when the websocket host is the sole address is it repeated extraDomainCopies more
		// times; at the field's initial value of 0 this adds nothing.
		if (addresses.size() == 1) {
			for (int i = 0; i < extraDomainCopies; i++) {
				addresses.add(domain);
			}
		}

		// The hijack-check URL's host is appended last, and is skipped when empty or already
		// listed.
		String checkHijackUrl = ConfigManager.getInstance().getConfig(ConfigKeys.PUSH_CHECK_HIJACK_URL);
		String checkHijackDomain = NetworkUtils.getHostWithPort(checkHijackUrl);
		if (!TextUtils.isEmpty(checkHijackDomain) && !addresses.contains(checkHijackDomain))
			addresses.add(checkHijackDomain);
	}
	/**ip*/
	public void setTempAddresses(List<String> temp) {
		// Rebuilds addresses as temp first, then server hosts not yet present, then the defaults;
		// temp must be non-null because addAll dereferences it. usingTempAddresses lets
		// onRetryRequested undo this later.
		addresses.clear();

		tempAddresses = temp;
		addresses.addAll(tempAddresses);//ip
		if (servers != null) {
			for (int i = 0; i < servers.size(); i++) {
				if (!TextUtils.isEmpty(servers.get(i)) && !addresses.contains(servers.get(i))) {
					addresses.add(servers.get(i));
				}
			}
		}
		addDefaultAddresses();//ip 域名
		addressIndex = 0;
		usingTempAddresses = true;
		DebugLog.logInfoAll("SwitchServerRetryMode", "preRetryTempAddress : address=" + addresses);
	}
	/**还原拨测域名*/
	private void restoreAddresses() {
		DebugLog.logInfoAll("SwitchServerRetryMode", "clear temmp address");
		addresses.clear();
		tempAddresses = null;
		//服务器返回地址
		if (servers != null && servers.size() > 0) {
			addresses.addAll(servers);
		}
		//拨测的域名
		addresses.add(NetworkUtils.getHostWithPort(baseUrl));
		addressIndex = 0;
		usingTempAddresses = false;
	}

	@Override
	public void onError(int what, String error, Exception e, long relayTime) {
		// Callbacks are ignored unless pushImpl reports state 3 or 4; onClosed opens with the same
		// guard.
		int s = pushImpl.getState();
		if (s != 3 && s != 4) return;
		//鉴权错误及正常关闭只打印日志；其他错误上报统计
		if ((e == null && (what == 1000 || what == 1005 || what == 40001 || what == 40003))
				|| e instanceof TokenException) {
			DebugLog.logNetworkException("websocket_kugou : retry=" + getMaxRetries() + ", code=" + what, e);
			DebugLog.logInfoAll("websocket_kugou", "retry=" + getMaxRetries() + ", code=" + what + ", error=" + (e != null ? e.getMessage() : e));
		}
		else if (addressIndex < addresses.size()) {
			// Other errors are reported only while addressIndex still points into addresses, and
			// the entity is queued on the manager rather than sent at once.
			ExceptionEntity entity = ExceptionEntityFactory.createEntity(what, error, e, false);
			entity.status = what;
			entity.url = wsUrl;
			DebugLog.logInfoAll("SwitchServerRetryMode", "Stat Exception : " + entity);
			DebugLog.logNetworkException("websocket_kugou : retry=" + getMaxRetries() + ", detail=" + entity, e);
			//上报统计
			pushImpl.getManager().addEntity(entity);
			// The queue is flushed only on the second attempt (addressToggle false) at the last
			// address, that is once the whole list has failed.
			if (addressIndex == addresses.size() - 1 && !addressToggle) {
				pushImpl.getManager().sendAll();
			}
		}
	}

	@Override
	public void onOnlineChanged(boolean isOn) {
	}

	@Override
	public void setUser(UserIdentity user) {
		DebugLog.logInfoAll("SwitchServerRetryMode", "userid=" + user.uid);
		this.user = user;
	}

	@Override
	public void onClosedSilently(int code, String reason, boolean remote) {
	}

	@Override
	public void onClosed(int code, String reason, boolean remote, Exception e, long relayTime) {
		int s = pushImpl.getState();
		if (s != 3 && s != 4) return;

		if (code == 40001 || e instanceof TokenException
				|| ((e instanceof IllegalArgumentException) && "token error".equals(e.getMessage()))
				|| "token error".equals(reason)) {
			//鉴权错误
			pushImpl.changeState(new SwitchEvent(ErrorClassifier.classify(code, reason, remote, e), false));
		} else {
			// Non-auth closes count as a drop in HealthStat; code 40002 switches to SwitchEvent 5
			// without touching the address walk.
			HealthStat.getInstance(KGCommonApplication.getAppContext()).onDrop();//连接关闭
			if (code == 40002) {
				pushImpl.changeState(new SwitchEvent(5, true));
			} else {

				// The host that just failed is marked unavailable through CommonServiceUtil before
				// the walk moves on.
				if (!TextUtils.isEmpty(wsUrl)) {
					String result = NetworkUtils.getHostWithPort(wsUrl);
					boolean bool = CommonServiceUtil.setHostAvailable(result, false);
					DebugLog.logInfoAll("SwitchServerRetryMode", "setWSAddressAvailable result=" + bool);
				}
				DebugLog.logInfoAll("SwitchServerRetryMode", "onPerClose : code=" + code + ", persist=" + persist + ", index=" + addressIndex);
				if (!persist) {//重试模式
					// Each address gets two attempts. While addressToggle is true, a failure only
					// flips it; the next failure advances addressIndex and flips it back. With two
					// addresses the walk goes (0,true)→(0,false)→(1,true)→(1,false)→SwitchEvent 3.
					if (addressIndex >= addresses.size() - 1 && !addressToggle) {
						pushImpl.changeState(new SwitchEvent(3, true));
						return;
					} else {
						if (addressToggle) {
							addressToggle = !addressToggle;
						} else {
							addressIndex++;
							addressToggle = !addressToggle;
						}
					}
					// Keeps connect attempts at least 15 s apart: if the last was scheduled 5 s
					// ago, delay = 15000 - 5000 = 10000 ms, and after 15 s or more it is 0.
					// lastConnectTime then records when the scheduled attempt will fire.
					long curTime = SystemClock.elapsedRealtime();
					long delay = curTime - lastConnectTime >= 1000 * 15 ? 0 : 1000 * 15 - (curTime - lastConnectTime);
					pushImpl.scheduleConnect(delay);
					DebugLog.logInfoAll("SwitchServerRetryMode", "connect 1 delay=" + delay);
					lastConnectTime = curTime + delay;
				} else {
					// In persist mode, running off the end also rewinds addressIndex to 0, so the
					// next round starts from the first address.
					if (addressIndex >= addresses.size() - 1 && !addressToggle) {
						addressIndex = 0;
						pushImpl.changeState(new SwitchEvent(3, true));
					} else {

						if (addressToggle) {
							addressToggle = !addressToggle;
						} else {
							addressIndex++;
							addressToggle = !addressToggle;
						}

						long curTime = SystemClock.elapsedRealtime();
						long delay = curTime - lastConnectTime >= 1000 * 15 ? 0 : 1000 * 15 - (curTime - lastConnectTime);
						pushImpl.scheduleConnect(delay);
						DebugLog.logInfoAll("SwitchServerRetryMode", "connect persist retry loop : delay=" + delay);
						lastConnectTime = curTime + delay;
					}
				}
			}
		}
	}

	/**是否重连*/
	@Override
	public void onWaiting(boolean connect) {
		DebugLog.logInfoAll("SwitchServerRetryMode", "onWaitting connect=" + connect + ", persist=" + persist);
		// Only a wait with connect true schedules anything: retry mode connects at once, and
		// persist mode waits the backoff from getConnectDelay.
		if (connect) {
			if (!persist) { //重试模式
				pushImpl.scheduleConnect(0);
				DebugLog.logInfoAll("SwitchServerRetryMode", "connect 4 delay=0");
				lastConnectTime = SystemClock.elapsedRealtime();
			} else { //持续重连
				long delay = getConnectDelay();
				pushImpl.scheduleConnect(delay);
				DebugLog.logInfoAll("SwitchServerRetryMode", "connect 4 delay=" + delay);
				lastConnectTime = SystemClock.elapsedRealtime() + delay;
			}
		}
	}
	/**重试策略*/
	@Override
	public void onRetryRequested(int code, boolean succ) {
		// Every retry request restarts the walk at the first address, with two attempts for it.
		addressIndex = 0;
		addressToggle = true;//真实拨测策略
		// On success the mode switches to persist, drops any temporary addresses and waits with
		// connect true, using code 1 when the request code is 5 and 0 otherwise.
		if (succ) {
			persist = true; //持续重连
			if (usingTempAddresses) {
				restoreAddresses();
			}
			if (code == 5) {
				pushImpl.changeState(new WaitingState(1, true));
			} else {
				pushImpl.changeState(new WaitingState(0, true));
			}

		} else {
			// On failure the request code maps to a WaitingState code with connect false: 1→1,
			// 2→2, 4→3, anything else→1.
			int reason = 1;
			switch (code) {
				case 1:
					reason = 1;
					break;
				case 2:
					reason = 2;
					break;
				case 4:
					reason = 3;
					break;
				default:
					break;
			}
			pushImpl.changeState(new WaitingState(reason, false));
		}
	}

	@Override
	public long getConnectDelay() {
		long delay = 0;
		// Backoff is 120000 + retryCount²·60000 ms: 0→2 min, 1→3 min, 2→6 min, 5→27 min, and 6
		// would give 38 min but is capped at maxDelay of 30 min. retryCount grows only when
		// isKeepAlive() is true and is reset in onConnected.
		if (isKeepAlive()) {
			//延时时间
			delay = baseDelay + (long) ((Math.pow(retryCount, 2) * 60) * 1000);
			if (delay >= maxDelay) {
				delay = maxDelay;
			}
			retryCount++;
		}
		return delay;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}
	/**构建连接参数*/
	@SuppressWarnings("unchecked")
	@Override
	public String buildParams() {
		// Hashtable throws NullPointerException on null values, so every config and app value put
		// here must be non-null.
		Hashtable<String, Object> params = new Hashtable();
		params.put("appid", ConfigManager.getInstance().getConfig(ConfigKeys.APP_ID));
		params.put("chl", AppInfoUtils.getChannel(KGCommonApplication.getAppContext()));
		params.put("machine", AppInfoUtils.getMachineId());
		params.put("uuid", SettingPrefs.getInstance().getAppUuid());

		// Snapshots the current user into lastUser so onConnected can detect a change made while
		// connecting; user must be set before this runs.
		lastUser = new UserIdentity(user.uid, user.token, user.userType);
		params.put("uid", lastUser.uid);
		// utype and token are sent only for a nonzero uid with a non-empty token; uid itself is
		// always sent.
		if (lastUser.uid != 0 && !TextUtils.isEmpty(lastUser.token)) {
			params.put("utype", lastUser.userType);
			params.put("token", lastUser.token);
		}
		params.put("ver", AppInfoUtils.getVersion(KGCommonApplication.getAppContext()));
		// _t is Unix time in seconds.
		params.put("_t", String.valueOf(System.currentTimeMillis() / 1000));
		// The signature covers every parameter put above, so sign can only be added after it is
		// computed.
		String sign = SignUtils.sign(ConfigManager.getInstance().getConfig(ConfigKeys.APP_SIGN_KEY), params);
		params.put("sign", sign);
		return buildQuery(params);
	}

	@Override
	public int getMaxRetries() {
		// Fixed at 1; in this class it appears only in log lines.
		return 1;
	}

	@Override
	public void onConnected(ConnectedCmdParams p) {
		// Marks the connected host available again, reversing the mark that onClosed sets on
		// failure.
		boolean bool = CommonServiceUtil.setHostAvailable(NetworkUtils.getHostWithPort(wsUrl), true);
		DebugLog.logInfoAll("SwitchServerRetryMode", "onConnected setWSAddressAvailable result=" + bool);
		// Resets the walk, the persist flag and the backoff counter before handing control to a
		// QuicklyRetryMode built from the working URL and connect parameters.
		addressIndex = 0;
		persist = false; //连上为false
		addressToggle = true;
		retryCount = 0; //连上为0
		QuicklyRetryMode mode = new QuicklyRetryMode(wsUrl, p, pushImpl);
		pushImpl.setRetryMode(mode);
		pushImpl.changeState(new ConnectParamsEvent(p));
		// Sends the error entities that onError queued, now that a connection exists.
		pushImpl.getManager().sendAll();
		// UserIdentity equality ignores the token, so only a uid or userType change since
		// buildParams triggers setUserState.
		if (!user.equals(lastUser)) {
			pushImpl.setUserState(user);
		}
	}
	/**连接地址*/
	@Override
	public String buildUrl() {
		try {
			URI oriUri = new URI(baseUrl);
			String path = oriUri.getPath();
			String url = baseUrl;
			//连接地址
			if (addressIndex <= addresses.size() - 1 && !TextUtils.isEmpty(addresses.get(addressIndex))) {
				url = "ws://" + addresses.get(addressIndex) + (TextUtils.isEmpty(path) ? "" : path);
			}

			// When pushImpl.isReady() returns true, the fixed URL below replaces the address-based
			// one.
			if (pushImpl.isReady()){
				String test = "ws://203.0.113.10:70/mobile";
				if (test.indexOf("?") != -1){
					url = test.substring(0, url.indexOf("?"));
				}else{
					url = test;
				}
				DebugLog.logDebug("SwitchServerRetryMode", "Websocket in Test url=" + url);
			}

			// The query string is appended and the result is stored in wsUrl, which onError,
			// onClosed and onConnected read.
			wsUrl = url + buildParams();

			return wsUrl;

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		// Null is returned only when baseUrl is not a valid URI.
		return null;
	}
}

/*
 * Push connection mode that retries quickly after failures before handing off to server-list or
 * server-switching handling. buildUrl signs a fresh query from app, device and user data, and
 * setUser must run before it. onConnected resets the retry counters and starts the heartbeat.
 * onWaiting and onClosed then schedule reconnects through pushImpl, counting them in failCount and
 * timing a 40 s window from firstRetryTime. When the window passes, three retries fail, or a
 * token, 502 or preferred-server signal arrives, the mode changes pushImpl's state, and
 * onRetryFailed can replace it with a SwitchServerRetryMode.
 */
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
import com.zaltatro.common.push.error.ClosedException;
import com.zaltatro.common.push.error.ConnectionException;
import com.zaltatro.common.push.error.PreferredServersException;
import com.zaltatro.common.push.error.ScheduleTimeoutException;
import com.zaltatro.common.push.error.ServerRejectException;
import com.zaltatro.common.push.error.TokenException;
import com.zaltatro.common.push.exception.ExceptionEntity;
import com.zaltatro.common.push.exception.ExceptionEntityFactory;
import com.zaltatro.common.push.health.HealthStat;
import com.zaltatro.common.push.keepalive.ConnectedCmdParams;
import com.zaltatro.common.push.keepalive.PingPongPolicy;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;

import java.util.Hashtable;
import java.util.List;

public class QuicklyRetryMode extends BasePushConnection {
    private PingPongPolicy heartbeat;
    /**
     * Page from the last connect's params. -1 means none: the page parameter is then left out of
     * the URL, and a generic close in state 4 requests a server list.
     */
    private int page = -1;
    /**
     * Quick retries made since the last successful connect. At three or more, quick retrying
     * stops.
     */
    private int failCount = 0;
    /**
     * elapsedRealtime of the last scheduled reconnect. It can lie in the future while a delayed
     * reconnect is booked, and it is 0 after a connect.
     */
    private long lastConnectTime;
    /**
     * onRetryFailed clears this and onConnected restores it. While it is false the 40 s check is
     * skipped, and running out of retries raises ServerListEvent(2) instead of (1).
     */
    private boolean valid40 = true;// 40s快速重试窗口是否有效
    /**
     * elapsedRealtime of the first quick retry, stamped by onWaiting while failCount is 0 and
     * reset to 0 on connect.
     */
    private long firstRetryTime;

    /**
     * wsUrl starts as the full url. The heartbeat policy is keyed on the host and port of the
     * query-free baseUrl, and page comes from params.
     */
    public QuicklyRetryMode(String url, ConnectedCmdParams params, PushManager2 pushImpl) {
        super(url, pushImpl);
        this.wsUrl = url;
        page = params.page;
        heartbeat = new PingPongPolicy(params, NetworkUtils.getHostWithPort(baseUrl));
    }

    @Override
    public int getMaxRetries() {
        return 2;
    }

    /**
     * user must already be set, because it is copied into lastUser here; onConnected later
     * compares the two to see whether the user changed while connecting.
     */
    @Override
    protected String buildParams() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("appid", ConfigManager.getInstance().getValue(ConfigKeys.PUSH_APPID));
        params.put("chl", AppInfoUtils.getChannel(KGCommonApplication.getAppContext()));
        params.put("machine", AppInfoUtils.getMachineId());
        params.put("uuid", SettingPrefs.getInstance().getAppUuid());
        lastUser = new UserIdentity(user.uid, user.token, user.userType);
        params.put("uid", lastUser.uid);
        // Token and user type are sent only for a non-zero uid with a non-empty token.
        if (lastUser.uid != 0 && !TextUtils.isEmpty(lastUser.token)) {
            params.put("utype", lastUser.userType);
            params.put("token", lastUser.token);
        }

        if (page != -1) {
            params.put("page", page);
        }

        params.put("ver", AppInfoUtils.getAppVersion(KGCommonApplication.getAppContext()));
        // Seconds since the epoch, so each build gets a fresh timestamp and therefore a fresh
        // signature.
        params.put("_t", String.valueOf(System.currentTimeMillis() / 1000));

        // The signature covers every parameter put so far and is added last, so it never signs
        // itself.
        String sign = SignUtils.sign(ConfigManager.getInstance().getValue(ConfigKeys.PUSH_SIGN_KEY), params);
        params.put("sign", sign);

        return buildQuery(params);
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * A silent close discards the page, so the next URL leaves it out.
     */
    @Override
    public void onClosedSilently(int code, String reason, boolean remote) {
        page = -1;
    }

    /**
     * Only a requested reconnect on a non-persistent connection does anything. The first one
     * (failCount 0) opens the 40 s window by stamping firstRetryTime and lastConnectTime and
     * counts itself. Later ones reconnect at once without counting and leave the counting to
     * onClosed.
     */
    @Override
    public void onWaiting(boolean reconnect) {
        DebugLog.logInfoAll("QuicklyRetryMode", "onWaitting connect=" + reconnect + ", persist=" + persist);
        if (reconnect && !persist) {
            DebugLog.logInfoAll("QuicklyRetryMode", "connect 3");
            if (failCount == 0) {
                DebugLog.logInfoAll("QuicklyRetryMode", "PING 超时  或者  40s快速重试第一次重连  或者 PAGE无效");
                firstRetryTime = lastConnectTime = SystemClock.elapsedRealtime();
                pushImpl.scheduleConnect(0);
                failCount++;
                DebugLog.logInfoAll("QuicklyRetryMode", "firstRetryTime=" + firstRetryTime);
            } else {
                DebugLog.logInfoAll("QuicklyRetryMode", "CONNECT 超时 或者 PAGE无效");
                pushImpl.scheduleConnect(0);
                DebugLog.logInfoAll("QuicklyRetryMode", "lastRetryTime=" + lastConnectTime);
            }

        }
    }

    @Override
    public void onError(int code, String body, Exception error, long lastDataTime) {

    }

    /**
     * Clears page and failCount, then waits either to reconnect (reset) or with an error kind
     * mapped from code: 1 gives 1, 2 gives 2, 4 gives 3, and any other code gives 1.
     */
    @Override
    public void onRetryRequested(int code, boolean reset) {
        DebugLog.logInfoAll("QuicklyRetryMode", "onFailed : enableRetry=" + reset);
        page = -1;
        failCount = 0;
        if (reset) {
            pushImpl.changeState(new WaitingState(0, true));
        } else {
            int err = 1;
            switch (code) {
                case 1:
                    err = 1;
                    break;
                case 2:
                    err = 2;
                    break;
                case 4:
                    err = 3;
                    break;
            }
            pushImpl.changeState(new WaitingState(err, false));
        }
    }

    /**
     * Every call ends the 40 s window. Code 0 clears the page and waits to reconnect. Codes 1 and
     * 2 switch to a SwitchServerRetryMode over the netgate hosts: retryServers become its
     * temporary addresses when given, and otherwise the current host is first marked unavailable.
     * Other codes change nothing more.
     */
    public void onRetryFailed(int code, List<String> retryServers) {
        DebugLog.logInfoAll("QuicklyRetryMode", "onQuicklyRetryFailed : code=" + code + ", faildCount=" + failCount + ", is40Valid=" + valid40);
        valid40 = false;
        boolean hasPref;
        switch (code) {
            case 0:
                page = -1;
                pushImpl.changeState(new WaitingState(0, true));
                break;
            case 1:
            case 2: {
                hasPref = retryServers != null && retryServers.size() > 0;
                if (!hasPref && !TextUtils.isEmpty(wsUrl)) {
                    boolean result = CommonServiceUtil.setHostAvailable(NetworkUtils.getHostWithPort(wsUrl), false);
                    DebugLog.logInfoAll("QuicklyRetryMode", "setWSAddressAvailable result=" + result);
                }
                SwitchServerRetryMode retryMode = new SwitchServerRetryMode(CommonServiceUtil.getNetgateHosts(), pushImpl);
                if (hasPref) {
                    retryMode.setTempAddresses(retryServers);
                }
                pushImpl.setRetryMode(retryMode);
                pushImpl.changeState(new WaitingState(0, true));
            }
            break;
        }
    }

    /**
     * Handles closes only in states 3 and 4. In either state, token errors raise a non-enabled
     * SwitchEvent with the classified code, and code 1000 with reason "502" raises
     * ServerListEvent(1). Every other close is handled according to the state.
     */
    @Override
    public void onClosed(int code, String reason, boolean remote, Exception err, long lastDataTime) {
        int s = pushImpl.getState();
        if (s == 3 || s == 4) {
            // A null err matches none of the instanceof tests, so in that case only the code or
            // the reason can flag a token error.
            if (code == 40001
                    || err instanceof TokenException
                    || (err instanceof IllegalArgumentException
                    && "token error".equals(err.getMessage()))
                    || "token error".equals(reason)) {
                pushImpl.changeState(new SwitchEvent(ErrorClassifier.classify(code, reason, remote, err), false));
            } else if (code == 1000 && "502".equals(reason)){
                pushImpl.changeState(new ServerListEvent(1));
            } else if (4 == pushImpl.getState()) {
                HealthStat.getInstance(KGCommonApplication.getAppContext()).onDrop();

                // A non-empty preferred list is passed on and ends handling. An empty or null list
                // falls through to the generic path.
                if (err instanceof PreferredServersException) {
                    List<String> pref = ((PreferredServersException) err).getServers();
                    if (pref != null && pref.size() > 0) {
                        pushImpl.changeState(new ServerListEvent(1, pref));
                        return;
                    }
                }

                if (err instanceof ScheduleTimeoutException) {
                    ScheduleTimeoutException e = (ScheduleTimeoutException) err;
                    int type = e.getType();
                    // Only type 0 requests a server list. Other types leave the state as it is.
                    if (type == 0) {
                        pushImpl.changeState(new ServerListEvent(0));
                    }
                } else {
                    // With no page, or when lastDataTime exceeds the heartbeat's maximum interval
                    // by more than 10000, a server list is requested. Otherwise the connection
                    // waits to reconnect.
                    if (page == -1 || lastDataTime > getHeartbeat().getMaxIntervalMs() + 10000L) {
                        pushImpl.changeState(new ServerListEvent(0));
                    } else {
                        pushImpl.changeState(new WaitingState(0, true));
                    }

                    // Any other error, including a null one, counts as a heartbeat timeout.
                    if (!(err instanceof ConnectionException)
                            && !(err instanceof ClosedException)
                            && !(err instanceof ServerRejectException)
                            && !(err instanceof PreferredServersException)) {
                        heartbeat.onTimeout();
                    }
                }
            } else {
                // Reached in state 3. Code 40003 is reported and flushed, and then skips the
                // quick-retry logic below.
                if (code == 40003) {
                    pushImpl.changeState(new ServerListEvent(1));
                    // The entity records the status and the last built URL. It is queued on the
                    // manager, and everything queued is then sent at once.
                    ExceptionEntity ex = ExceptionEntityFactory.createEntity(code, reason, err, true);
                    ex.status = code;
                    ex.url = wsUrl;
                    DebugLog.logNetworkException("websocket_kugou : retry=" + getMaxRetries() + ", detail=" + ex, err);
                    pushImpl.getManager().addEntity(ex);
                    pushImpl.getManager().sendAll();
                    return;
                }
                // Every other close in state 3 counts as a connect failure.
                HealthStat.getInstance(KGCommonApplication.getAppContext()).onConnectFailed();
                if (code == 40002) {
                    pushImpl.changeState(new ServerListEvent(1));
                } else {
                    DebugLog.logInfoAll("QuicklyRetryMode", "onPerClose : code=" + code + ", persist=" + persist
                            + ", is40Valid=" + valid40 + ", faildCount=" + failCount + ", lastConnectTime=" + lastConnectTime);
                    // Quick retrying stops when the window opened by onWaiting has run past 40 s
                    // or three retries have been made. The event code shows whether the window was
                    // still valid.
                    if ((valid40 && SystemClock.elapsedRealtime() - firstRetryTime > 40 * 1000) || failCount >= 3) {// 超过40s则不再快速再连
                        if (valid40)
                            pushImpl.changeState(new ServerListEvent(1));
                        else
                            pushImpl.changeState(new ServerListEvent(2));
                    } else {
                        DebugLog.logInfoAll("QuicklyRetryMode", "connect 1");
                        // The backoff grows by 10 s per failure, measured from lastConnectTime.
                        // Example: failCount 1 and a close 4 s after the last connect give delay
                        // 10000 and failedGap 4000, so the next connect is booked 6000 ms ahead
                        // and failCount becomes 2.
                        long delay = failCount * 10 * 1000;
                        long failedGap = SystemClock.elapsedRealtime() - lastConnectTime;
                        if (delay >= failedGap) {
                            // Stores when the booked reconnect will fire, so the 40 s check below
                            // tests that future time rather than now.
                            lastConnectTime = delay - failedGap + SystemClock.elapsedRealtime();
                            if ((valid40 && lastConnectTime - firstRetryTime > 40 * 1000) || failCount >= 3) {// 超过40s则不再快速再连
                                if (valid40)
                                    pushImpl.changeState(new ServerListEvent(1));
                                else
                                    pushImpl.changeState(new ServerListEvent(2));
                            } else {
                                pushImpl.scheduleConnect(delay - failedGap);
                                failCount++;
                            }
                        } else {
                            // Here the gap already exceeds the backoff (e.g. failCount 2 after 25
                            // s, against 20 s), so the reconnect is immediate unless three retries
                            // are used up.
                            if (failCount >= 3) {
                                if (valid40)
                                    pushImpl.changeState(new ServerListEvent(1));
                                else
                                    pushImpl.changeState(new ServerListEvent(2));
                            } else {
                                pushImpl.scheduleConnect(0);
                                failCount++;
                                lastConnectTime = SystemClock.elapsedRealtime();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each build refreshes wsUrl with a new timestamp and signature. onRetryFailed and the 40003
     * report read this last URL.
     */
    @Override
    public String buildUrl() {
        wsUrl = baseUrl + buildParams();
        return wsUrl;
    }

    @Override
    public int getTimeout() {
        return 10000;
    }

    /**
     * Clears all quick-retry state and revalidates the window, then takes the page and heartbeat
     * bounds from params and schedules the first ping at the policy's interval. If user no longer
     * equals the lastUser snapshot taken in buildParams, the user state is reported to pushImpl.
     */
    @Override
    public void onConnected(ConnectedCmdParams params) {
        failCount = 0;
        valid40 = true;
        lastConnectTime = 0;
        firstRetryTime = 0;
        page = params.page;
        heartbeat.onConnected(params.min, params.max, params.suggest, params.reset);
        pushImpl.schedulePing(heartbeat.getIntervalMs());
        if (!user.equals(lastUser)) {
            pushImpl.setUserState(user);
        }
    }

    /**
     * Passes the pong on to the heartbeat policy.
     */
    public void onPong() {
        heartbeat.onPong();
    }

    public int getPage() {
        return page;
    }

    public PingPongPolicy getHeartbeat() {
        return heartbeat;
    }


    /**
     * Unlike the base no-op, passes screen changes on to the heartbeat policy.
     */
    @Override
    public void onScreenChanged(boolean screenOn) {
        heartbeat.onScreenChanged(screenOn);
    }

    /**
     * Only stored here: the next built URL carries it, and onConnected reports it if a connect was
     * already under way.
     */
    @Override
    public void setUser(UserIdentity user) {
        DebugLog.logInfoAll("QuicklyRetryMode", "userid=" + user.uid);
        this.user = user;
    }

}

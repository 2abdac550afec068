/*
 * Decides whether requests may go through a carrier proxy for the SIM that carries mobile data,
 * stores the outcome in ProxyPreferences and ChinanetProxyPreferences, and builds the proxy host
 * and headers for those requests. canUseUnicomProxy is the entry point: it classifies the SIM with
 * UnicomImsiUtils and re-queries the subscription when the SIM differs from the saved one. It
 * routes the reply codes into resetUnicomProxyStatus or sendTipStatus, which write preference
 * bundles and send broadcasts. saveProxyState records the current standard SIM, which
 * createHttpProxyInfo, buildUserAgent, isUnicomProxyOn and isChinaNetProxyOn read back later, so
 * those builders follow whatever the most recent check stored. syncProxyStatus re-queries the
 * stored SIM and returns 1, 2 or 3 to its caller.
 */
package com.zaltatro.common.business.unicom;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.chinanet2.ChinanetProxyPreferences;
import com.zaltatro.common.business.unicom.entity.UnicomPlaceholder;
import com.zaltatro.common.business.unicom.entity.UnicomServerStatus;
import com.zaltatro.common.business.unicom.entity.UnicomUserInfo;
import com.zaltatro.common.business.unicom.imsi.ProxyException;
import com.zaltatro.common.business.unicom.imsi.ProxyStatusUtil;
import com.zaltatro.common.business.unicom.imsi.SimInfoCache;
import com.zaltatro.common.business.unicom.imsi.UnicomImsiUtils;
import com.zaltatro.common.business.unicom.query.UnicomQuery;
import com.zaltatro.common.business.unicom.query.UserInfoQuery;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.msgcenter.sync.UserStatusNotifier;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.preferences.provider.PrefBundle;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;

public class UnicomProxyManager {
    public static boolean proxyEnabled = false;
    public static boolean chinaNetProxyEnabled = false;
    public static String unicomSimCache;

    private static UnicomPlaceholder cachedHttpInfo = null;

    /**
     * Returns true only when the data SIM passes isUnicomSim or isTelecomSim and the matching
     * branch accepts it. Every result for those SIMs, and for other SIMs whose IMSI starts with
     * "460", goes through saveProxyState. The method is synchronized on the class, so concurrent
     * callers run the SIM-change query and the preference writes one at a time.
     */
    public static synchronized boolean canUseUnicomProxy() {
        boolean can = false;
        String currentTrafficSim = UnicomImsiUtils.getFreeFlowImsi();
        ProxyPreferences proxy = ProxyPreferences.getInstance();

        if (UnicomImsiUtils.isUnicomSim(currentTrafficSim) || UnicomImsiUtils.isTelecomSim(currentTrafficSim))
        {
            if (UnicomImsiUtils.isUnicomSim(currentTrafficSim)) {
                String savedSim = proxy.getCurrentAvailableSim();
                DebugLog.logErrorAll("unicom", "savedSim: " + savedSim);
                // A re-query happens only when the data SIM differs, ignoring case, from the SIM
                // saved by the last completed query, and wasStartedFromKugou is false. Otherwise
                // the stored proxy status is used as it is.
                if (!currentTrafficSim.equalsIgnoreCase(savedSim) && !AppInfoUtils.wasStartedFromKugou()) {
                    DebugLog.logErrorAll("unicom", "SimNo. is changed!!");
                    UnicomServerStatus serverStatus = UserSettings.getUnicomServerStatus();
                    // The stored server status gates the query, together with a known network
                    // state. Branches below that get a recognised reply code store a status built
                    // with false, while an unrecognised code or an exception stores one built with
                    // true, each stamped with the current time.
                    if (serverStatus != null && serverStatus.isAvailable() && NetworkUtils.isNetworkKnown(KGCommonApplication.getAppContext())) {
                        // The access token is emptied before the query, so no token from the
                        // previous SIM stays stored even if the query throws.
                        ProxyPreferences.getInstance().setAccessToken("");
                        // 换卡要查询
                        DebugLog.logErrorAll("unicom", "query user info.");
                        UserInfoQuery userQuery = new UserInfoQuery();
                        try {
                            UnicomUserInfo result = userQuery.query(currentTrafficSim, "");
                            String resultCode = result.getResultCode();
                            DebugLog.logErrorAll("unicom", "请求接口:" + resultCode);
                            // For "000000", resetUnicomProxyStatus writes the preferences from the
                            // reply's status. If the stored proxy status is then not 1, tip 3 is
                            // sent, and sendTipStatus also rewrites proxy_status to 2.
                            if ("000000".equals(resultCode)) {
                                resetUnicomProxyStatus(currentTrafficSim, result);
                                if (proxy.getProxyStatus() != 1) {
                                    sendTipStatus(3);
                                    DebugLog.logErrorAll("unicom", "RESULT_OK TIP_STATUS_NOT_SUB");
                                }

                                UserSettings.setUnicomServerStatus(new UnicomServerStatus(false, System.currentTimeMillis()));
                            } else if ("100002".equals(result.getResultCode())) {
                                sendTipStatus(3);
                                UserSettings.setUnicomServerStatus(new UnicomServerStatus(false, System.currentTimeMillis()));
                            } else if ("100001".equals(result.getResultCode()) || "090201".equals(result.getResultCode())
                                    || "090205".equals(result.getResultCode())) {
                                sendTipStatus(3);
                                UserSettings.setUnicomServerStatus(new UnicomServerStatus(false, System.currentTimeMillis()));
                            } else {
                                UserSettings.setUnicomServerStatus(new UnicomServerStatus(true, System.currentTimeMillis()));
                                DebugLog.logErrorAll("unicom", "服务器错误");
                            }
                            proxy.setCurrentAvailableSim(currentTrafficSim);
                        } catch (Exception e) {
                            e.printStackTrace();
                            UserSettings.setUnicomServerStatus(new UnicomServerStatus(true, System.currentTimeMillis()));
                            DebugLog.logErrorAll("unicom", "服务器错误 Exception");
                        }
                        // The SIM is saved whenever the query returns, whatever the result code.
                        // After an exception it is not saved, so the query repeats on a later call.
                    }
                }
                // 双卡双待中移动联通混用，移动跑流量
                if (proxy.getProxyStatus() == 1 && !NetworkUtils.isWifi(KGCommonApplication.getAppContext()) && NetworkUtils.isNetworkKnown(KGCommonApplication.getAppContext())) {
                    can = true;
                    DebugLog.logErrorAll("unicom", "优化双卡双待中移动联通混用移动跑流量的情况 true");
                }
                // In mode 2 an RSA auth value is also required. Without one, can turns false and
                // requests go out without the proxy.
                if (can && getUnicomProxyMode() == 2) {
                    if (!AppInfoUtils.wasStartedFromKugou()) {
                        // 若有getAuth则从缓存拿
                        if (!TextUtils.isEmpty(UserSettings.getRsaAuth())) {
                            can = true;
                        } else {
                            // The stored auth is missing and wasStartedFromKugou is false, so one
                            // user-info query is made, and the stored value is checked again after
                            // the query returns or fails.
                            UserInfoQuery userQuery = new UserInfoQuery();
                            // Exceptions from this query are caught here; without an auth value the
                            // request then goes out without the proxy.
                            try {
                                userQuery.query(currentTrafficSim, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 调用一次parse就会保存
                            if (!TextUtils.isEmpty(UserSettings.getRsaAuth())) {
                                can = true;
                            } else {
                                can = false;// 没有get到auth的时候要裸奔
                                DebugLog.logErrorAll("unicom", "CommonEnvManager.getUnicomProxyAuthRSA() 是null");
                            }
                        }
                    } else {
                        // 如果不是第一次请求则直接判断是否有auth，没有则不走联通流量
                        if (!TextUtils.isEmpty(UserSettings.getRsaAuth())) {
                            can = true;
                        } else {
                            can = false;
                            DebugLog.logErrorAll("unicom", "else CommonEnvManager.getUnicomProxyAuthRSA() 是null");
                        }
                    }
                }
            } else {
                // SIMs that pass isTelecomSim but not isUnicomSim are decided by
                // canChinaNetUseProxy.
                can = canChinaNetUseProxy(currentTrafficSim);
            }
            // Every result in this branch is saved, so the standard SIM follows the data SIM.
            saveProxyState(proxy, currentTrafficSim, can);
            DebugLog.logErrorAll("unicom", "can use proxy : " + can);
        } else {
            // Other SIMs whose IMSI starts with "460" are still saved with can false, so a stored
            // true flips and broadcasts. An empty IMSI, or one with another prefix, leaves the
            // stored standard SIM untouched.
            if (!TextUtils.isEmpty(currentTrafficSim) && currentTrafficSim.startsWith("460")) {
                saveProxyState(proxy, currentTrafficSim, can);
            }
            DebugLog.logErrorAll("unicom", "can use proxy : " + can);
        }

        return can;

    }

    /**
     * 保存流量状态
     */
    public static void saveProxyState(ProxyPreferences proxy, String currentTrafficSim, boolean can) {
        // Always stores the SIM as the current standard SIM, but broadcasts the status-change
        // action only when the stored flag differs from can. The XOR is true only for the pairs
        // true/false and false/true, so a repeated identical result sends nothing.
        proxy.setCurrentStandradSim(currentTrafficSim);
        boolean isUsedCan = proxy.isCurrentStandradProxyStatus();
        if ((isUsedCan ^ can)) {
            proxy.setCurrentStandradProxyStatus(can);
            DebugLog.logErrorAll("unicom", "发送通知 refreshTrafficMonthlyStatus");
            // 发送通知
            BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action_standrad_sim_status_change"));
        }
    }

    /**
     * 封装中国电信可用手机卡查询功能
     *
     * @param currentTrafficSim 当前sim卡
     * @return true-可用，false-不可用
     */
    public static boolean canChinaNetUseProxy(String currentTrafficSim) {
        // If the SIM differs from ChinanetProxyPreferences' available SIM and wasStartedFromKugou
        // is false, ProxyStatusUtil.querySimProxy runs and any exception is swallowed. The check
        // below compares against the SIM read before that query, so a SIM saved by the query only
        // counts on a later call. Non-telecom SIMs always give false.
        boolean can = false;

        if (UnicomImsiUtils.isTelecomSim(currentTrafficSim)) {
            ChinanetProxyPreferences chianNetProxyPrefs = ChinanetProxyPreferences.getInstance();
            String saveSim = chianNetProxyPrefs.getAvailableSim();
            if (!currentTrafficSim.equalsIgnoreCase(saveSim) && !AppInfoUtils.wasStartedFromKugou()) {
                try {
                    ProxyStatusUtil.querySimProxy(currentTrafficSim);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // True only when the SIM equals the saved one, the stored ChinaNet proxy status is 1
            // and the device is not on Wi-Fi.
            if (currentTrafficSim.equalsIgnoreCase(saveSim) && chianNetProxyPrefs.getProxyStatus() == 1
                    && !NetworkUtils.isWifi(KGCommonApplication.getAppContext())) {
                can = true;
            }
        }

        DebugLog.logErrorAll("unicom", "canChainNetUseProxy :" + can);
        return can;
    }

    /**
     * True when the stored proxy status is 1 and the current standard SIM, as written by
     * saveProxyState, passes isUnicomSim.
     */
    public static boolean isUnicomProxyOn() {
        String standradSim = ProxyPreferences.getInstance().getCurrentStandradSim();
        return ProxyPreferences.getInstance().getProxyStatus() == 1 && UnicomImsiUtils.isUnicomSim(standradSim);

    }

    /**
     * Only a standard SIM that passes isTelecomSim can give true, and then only when it equals
     * ChinanetProxyPreferences' available SIM and that store's proxy status is 1.
     */
    public static boolean isChinaNetProxyOn() {
        ProxyPreferences prefs = ProxyPreferences.getInstance();
        String standradSim = prefs.getCurrentStandradSim();
        if (UnicomImsiUtils.isTelecomSim(standradSim)) {
            String chinaNetSim = ChinanetProxyPreferences.getInstance().getAvailableSim();
            return chinaNetSim.equals(standradSim) && 1 == ChinanetProxyPreferences.getInstance().getProxyStatus();
        }
        return false;
    }

    /**
     * Shared by setProxyUnavailable and sendTipStatus. It writes sub_status 2 and proxy_status 2
     * in one bundle, resets off_mobile_current_traffic to 0 and restarts
     * traffic_check_notification_time_start at the current time. It then stores the tip and
     * broadcasts the unavailable action.
     */
    private static void setProxyStatus(int tipStatus, String sim, String phoneNo) {
        PrefBundle values = new PrefBundle();
        values.put("sub_status", 2);
        values.put("proxy_status", 2);
        values.put("off_mobile_current_traffic", 0L);
        values.put("current_available_sim", sim);
        values.put("current_available_phone", phoneNo);
        values.put("traffic_check_notification_time_start", System.currentTimeMillis());
        ProxyPreferences.getInstance().putValues(values);
        UserSettings.setTip(tipStatus);
        BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action_unicom_unavailable"));
    }

    /**
     * A reply status of 0 ends here with tip 0, and unlike sendTipStatus no tip broadcast is sent.
     */
    public static void setProxyUnavailable(String sim, String phoneNo) {
        setProxyStatus(0, sim, phoneNo);
    }

    /**
     * Writes sub_status 4 together with both the subscribe and unsubscribe times while keeping
     * proxy_status 1. It then clears the tip and broadcasts the available action.
     */
    public static void setProxyOff(String sim, String phoneNo, long subTime, long unSubTime) {
        DebugLog.logDebug("unicom", "unicomProxyOff_unsubTime() , sim : " + sim + " phoneNum : " + phoneNo);
        PrefBundle values = new PrefBundle();
        values.put("sub_status", 4);
        values.put("sub_time", subTime);
        values.put("unsub_time", unSubTime);
        values.put("current_available_sim", sim);
        values.put("current_available_phone", phoneNo);
        values.put("proxy_status", 1);
        ProxyPreferences.getInstance().putValues(values);
        UserSettings.setTip(0);
        BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action_unicom_available"));
    }

    /**
     * Writes sub_status 1 and proxy_status 1, stores the reply time as both curren_time and
     * month_time, and resets mv_nomore_notification to false before broadcasting the available
     * action.
     */
    public static void setProxyOn(String sim, String phoneNo, long subTime, long currentTime) {
        DebugLog.logDebug("unicom", "unicomProxyOn() , sim : " + sim + " phoneNum : " + phoneNo);
        PrefBundle values = new PrefBundle();
        values.put("current_available_sim", sim);
        values.put("current_available_phone", phoneNo);
        values.put("sub_time", subTime);
        values.put("sub_status", 1);
        values.put("proxy_status", 1);
        values.put("curren_time", currentTime);
        values.put("month_time", currentTime);
        values.put("mv_nomore_notification", false);

        ProxyPreferences.getInstance().putValues(values);
        UserSettings.setTip(0);
        BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action_unicom_available"));
    }

    /**
     * Writes sub_status 7 and proxy_status 2. Like setProxyStatus it zeroes
     * off_mobile_current_traffic and restarts the notification time, but it clears the tip instead
     * of setting one.
     */
    public static void setProxyCancelTry(String sim, String phoneNo, long subTime, long unsubTime) {
        DebugLog.logDebug("unicom", "unicomProxyCancleTry() , sim : " + sim + " phoneNum : " + phoneNo);
        PrefBundle values = new PrefBundle();
        values.put("current_available_sim", sim);
        values.put("current_available_phone", phoneNo);
        values.put("sub_time", subTime);
        values.put("unsub_time", unsubTime);
        values.put("sub_status", 7);
        values.put("proxy_status", 2);
        values.put("off_mobile_current_traffic", 0L);
        values.put("traffic_check_notification_time_start", System.currentTimeMillis());
        ProxyPreferences.getInstance().putValues(values);
        UserSettings.setTip(0);
        BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action_unicom_unavailable"));
    }

    /**
     * Writes sub_status 6 and proxy_status 1, sets curren_time and month_time like setProxyOn, and
     * broadcasts the available action.
     */
    public static void setProxyTry(String sim, String phoneNo, long currentTime, long subTime, long leftTime) {
        DebugLog.logDebug("unicom", "unicomProxyTry() , sim : " + sim + " phoneNum : " + phoneNo);
        PrefBundle values = new PrefBundle();
        values.put("current_available_sim", sim);
        values.put("current_available_phone", phoneNo);
        values.put("sub_time", subTime);
        values.put("sub_status", 6);
        values.put("proxy_status", 1);
        // left_time is written only when non-zero, so a reply carrying 0 keeps whatever value was
        // stored before.
        if(leftTime!=0){
            values.put("left_time", leftTime);
        }
        values.put("curren_time", currentTime);
        values.put("month_time", currentTime);
        values.put("mv_nomore_notification", false);
        ProxyPreferences.getInstance().putValues(values);

        UserSettings.setTip(0);
        BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action_unicom_available"));
    }

    /**
     * Sends two broadcasts: first the unavailable action from setProxyStatus, then the tip action
     * carrying the tip under tip_key. The SIM comes from UnicomImsiUtils.getImsi, and the phone is
     * stored as empty.
     */
    public static void sendTipStatus(int tip) {
        DebugLog.logDebug("unicom", "sendError(), tip : " + tip);
        setProxyStatus(tip, UnicomImsiUtils.getImsi(), "");
        Intent intent = new Intent("com.zaltatro.android.action_unicom_proxy_tip");
        intent.putExtra("tip_key", tip);
        BroadcastHelper.sendBroadcast2(intent);
    }


    /**
     * Re-queries the SIM saved as current available, using UnicomQuery, and returns 1, 2 or 3. Any
     * reply code not listed below throws, so callers must handle the exception. A "000000" reply
     * whose status is not 0, 1, 4, 6 or 7 changes nothing and returns the default 2.
     */
    public static int syncProxyStatus(int proxyStatus) throws Exception {
        DebugLog.logDebug("unicom", "unicomProxyInvalidTemp() , status : " + proxyStatus);

        int errorCode = 2;
        UnicomQuery protocol = new UnicomQuery();
        try {
            ProxyPreferences proxyPref = ProxyPreferences.getInstance();
            String sim = proxyPref.getCurrentAvailableSim();
            UnicomUserInfo result = protocol.query(sim);

            DebugLog.logErrorAll("unicom", "unicomProxyInvalidTemp result : " + result + "resultCode:" + result.getResultCode() + "result.getStatus()" + result.getStatus());

            if ("000000".equals(result.getResultCode())) {
                // Statuses 1, 4 and 6 set proxy status 1 and return 1 when the reply is not
                // synced, else 2. Statuses 0 and 7 return 3.
                switch (result.getStatus()) {
                    case 0:
                        sendTipStatus(2);
                        errorCode = 3;
                        break;
                    case 1:
                        UserSettings.setTip(0);
                        proxyPref.setProxyStatus(1);
                        if (!result.isSync()) {
                            errorCode = 1;
                        } else {
                            errorCode = 2;
                        }
                        BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action_unicom_available"));
                        break;
                    case 4:
                        UserSettings.setTip(0);
                        proxyPref.setProxyStatus(1);
                        if (!result.isSync()) {
                            errorCode = 1;
                        } else {
                            errorCode = 2;
                        }
                        BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action_unicom_available"));
                        break;
                    // Status 6 also stores sub status 6; statuses 1 and 4 leave the sub status as
                    // it was.
                    case 6:
                        UserSettings.setTip(0);
                        proxyPref.setSubStatus(6);
                        proxyPref.setProxyStatus(1);

                        if (!result.isSync()) {
                            errorCode = 1;
                        } else {
                            errorCode = 2;
                        }
                        BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action_unicom_available"));
                        break;
                    // Status 7 stores sub status 7 and proxy status 2 and clears the tip, so no
                    // tip broadcast is sent here.
                    case 7:
                        UserSettings.setTip(0);
                        proxyPref.setSubStatus(7);
                        proxyPref.setProxyStatus(2);
                        errorCode = 3;
                        BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action_unicom_unavailable"));
                        break;
                }
            } else if ("100001".equals(result.getResultCode())) {
                sendTipStatus(2);
                errorCode = 3;
            } else if ("100002".equals(result.getResultCode())) {
                sendTipStatus(1);
                errorCode = 3;
            } else if ("40307".equals(result.getResultCode()) || "090307".equals(result.getResultCode())) {
                sendTipStatus(2);
                errorCode = 3;
            } else {
                throw new Exception("sync failed");
            }
        } catch (Exception e) {
            throw e;
        }

        // Only a return of 1 turns the feature flag on. createHttpProxyInfo and buildUserAgent
        // read that flag to choose the VIP header and the UNI(VIP) tag.
        if (errorCode == 1) {
            UserSettings.setFeatureEnabled(true);
        }
        return errorCode;
    }

    /**
     * Writes the preferences for a "000000" reply and does nothing for any other code. Statuses 1
     * and 6 report traffic status 8 for "unc", while 4, 7 and 0 report 0. Any other status still
     * sets active_dialog_show but writes nothing else.
     */
    public static void resetUnicomProxyStatus(String sim, UnicomUserInfo result) {
        DebugLog.logDebug("unicom", "resetUnicomProxyStatus , result : " + result);
        if (DebugLog.isDebugEnabled()) {
            // With debug logging on, an empty SIM or phone number throws ProxyException instead of
            // being stored. With it off, the values are stored as given.
            if (TextUtils.isEmpty(sim) || TextUtils.isEmpty(result.getPhoneNumber())) {
                throw new ProxyException("sim or number is null");
            }
        }
        if ("000000".equals(result.getResultCode())) {

            ProxyPreferences proxyPref = ProxyPreferences.getInstance();
            proxyPref.putBoolean("active_dialog_show", true);

            int status = result.getStatus();
            if (1 == status) {
                setProxyOn(sim, result.getPhoneNumber(), result.getSubTime(), result.getTime());
                UserStatusNotifier.updateTrafficStatus("unc", 8);
            } else if (4 == status) {
                setProxyOff(sim, result.getPhoneNumber(), result.getSubTime(), result.getUnSubTime());
                UserStatusNotifier.updateTrafficStatus("unc", 0);
            } else if (6 == status) {
                setProxyTry(sim, result.getPhoneNumber(), result.getTime(), result.getSubTime(), result.getLeftTime());
                UserStatusNotifier.updateTrafficStatus("unc", 8);
            } else if (7 == status) {
                setProxyCancelTry(sim, result.getPhoneNumber(), result.getSubTime(), result.getUnSubTime());
                UserStatusNotifier.updateTrafficStatus("unc", 0);
            } else if (status == 0) {
                setProxyUnavailable(sim, result.getPhoneNumber());
                UserStatusNotifier.updateTrafficStatus("unc", 0);
            }
        }
    }

    // 自定义代理Http使用 解析真实hostname
    public static String extractHost(String url) {
        String host = "";
        try {
            URI uri = new URI(url);
            host = uri.getHost();

            int port = uri.getPort();
            if (port != -1 && port != 80) {
                host = host.concat(":").concat(String.valueOf(port));
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return host;
    }

    public static UnicomNetProxy createHttpInfo(boolean use_proxy, String url) {
        // Passes https as false, so callers get the plain-http variant.
        return createHttpProxyInfo(use_proxy, false, url);
    }

    public static UnicomNetProxy createHttpProxyInfo(boolean use_proxy, boolean https, String url) {
        // The standard SIM stored by saveProxyState picks the branch. Telecom SIMs get the
        // ChinaNet setup, which is null for https, and every other SIM gets a host from
        // createProxyHost.
        String currentStandradSim = ProxyPreferences.getInstance().getCurrentStandradSim();
        UnicomNetProxy httpInfo = null;
        if (UnicomImsiUtils.isTelecomSim(currentStandradSim)) {
            String hostUrl = extractHost(url);
            DebugLog.logErrorAll("unicom", "电信免流http创建:" + hostUrl);
            httpInfo = createChinaNetHttpInfo(https, use_proxy, hostUrl);
        } else {
            HttpHost proxy = createProxyHost(https);
            httpInfo = new UnicomNetProxy(proxy, use_proxy, false);

            // Mode 1, a usable network or an https request takes this branch and gets the
            // KG-Proxy-UNI header family. The VIP variant is used when the feature flag is on,
            // which syncProxyStatus sets on a return of 1.
            if (getUnicomProxyMode() == 1 || NetworkUtils.isNetworkUsable() || https) {
                if (UserSettings.isFeatureEnabled()) {
                    httpInfo.addHeader("KG-Proxy-UNI-VIP", buildProxyAuth());
                    httpInfo.setVip(true);
                    DebugLog.logErrorAll("unicom", "createHttpProxy() setVIP");
                } else {
                    httpInfo.addHeader("KG-Proxy-UNI", buildProxyAuth());
                }
            } else if (getUnicomProxyMode() == 2) {// 模式二,用户agent加后缀
                httpInfo.addHeader("User-Agent", buildUserAgent(null));

                // 若有auth则需要加入header，用于服务器判断
                if (!TextUtils.isEmpty(UserSettings.getRsaAuth())) {
                    String authMode = https ? "Proxy-Authorization" : "Authorization";
                    httpInfo.addHeader(authMode, "Basic " + UserSettings.getDecryptedAuth());
                    DebugLog.logErrorAll(authMode, authMode + "Basic ****");
                }
            }
        }
        return httpInfo;
    }

    public static UnicomNetProxy createChinaNetHttpInfo(boolean https, boolean use_proxy, String host) {
        HttpHost proxy = createChinaNetProxyHost();
        UnicomNetProxy httpInfo = null;

        // Returns null for https, so callers must expect no proxy info in that case. For plain
        // http it targets the fixed ChinaNet host, adds the user agent, spid, timestamp,
        // calling-line phone, token and IMSI headers, and records the original host.
        if (!https) {
            httpInfo = new UnicomNetProxy(proxy, use_proxy, true);
            httpInfo.addHeader("User-Agent", buildUserAgent(null));
            httpInfo.addHeader("spid", "9999");
            long time = AppInfoUtils.getCurrentTime();
            // Takes the first ten decimal digits of the time value: a 13-digit millisecond count
            // such as 1234567890123 becomes 1234567890, the whole seconds.
            String timeStamp = String.valueOf(time).substring(0, 10);
            httpInfo.addHeader("timestamp", timeStamp);
            String phoneNumber = ChinanetProxyPreferences.getInstance().getAvailablePhone();
            httpInfo.addHeader("x-up-calling-line-id", phoneNumber);

            httpInfo.setOriginalHost(host);

            // The token is built from the same timeStamp, host and phone number that go into the
            // headers, so these three must not be changed separately.
            String token = UnicomImsiUtils.buildRequestSign(timeStamp, host, phoneNumber);
            httpInfo.addHeader("token", token);

            String imsi = ProxyPreferences.getInstance().getCurrentStandradSim();
            httpInfo.addHeader("imsi", imsi);

        }

        return httpInfo;
    }

    public static String buildProxyAuth() {
        // Builds the header value from the current user ID and the stored available phone. With
        // debug logging on, an empty phone throws ProxyException; otherwise the empty value is
        // passed through.
        String number = ProxyPreferences.getInstance().getCurrentAvailablePhone();

        if (DebugLog.isDebugEnabled()) {
            if (TextUtils.isEmpty(number)) {
                DebugLog.logErrorAll("unicom", "number is empty....");
                throw new ProxyException("number is empty....");
            }
        }
        return UnicomImsiUtils.buildUnicomHeaderKey(UserSettings.getCurrentUserId(), number);
    }

    public static String buildUserAgent(RequestPackage data) {
        String module;
        // Fields are joined with "-": the prefix, version, channel and SIM status always appear,
        // and the module, network type and proxy tag only when non-empty. With prefix "A", version
        // "9", channel "c", SIM status 1, no package, network type "wifi" and no active proxy, the
        // result is "A-9-c-1-wifi".
        if (data == null) {
            module = "";
        } else {
            module = data.getRequestModuleName();
        }

        String versionName = AppInfoUtils.getUserAgentPrefix();
        String versionCode = AppInfoUtils.getAppVersion();
        String channel = AppInfoUtils.getChannelId(KGCommonApplication.getAppContext());
        int cardState = SimInfoCache.getInstance(KGCommonApplication.getAppContext()).getSimStatus();

        String agent = versionName;

        agent += "-" + versionCode;

        agent += "-" + channel;

        agent += "-" + cardState;

        if (!TextUtils.isEmpty(module)) {
            agent += "-" + module;
        }

        String netType = AppInfoUtils.getNetworkTypeName(KGCommonApplication.getAppContext());
        if (!TextUtils.isEmpty(netType)) {
            agent += "-" + netType;
        }

        String netProxy;
        // The unicom check takes precedence: it adds UNI(VIP) or UNI(Normal) depending on the
        // feature flag, and CHN is used only when the unicom proxy is off.
        if (isUnicomProxyOn()) {
            if (UserSettings.isFeatureEnabled()) {
                netProxy = "UNI(VIP)";
            } else {
                netProxy = "UNI(Normal)";
            }
        } else if (isChinaNetProxyOn()) {
            netProxy = "CHN";
        } else {
            netProxy = "";
        }

        if (!TextUtils.isEmpty(netProxy)) {
            agent += "-" + netProxy;
        }

        return agent;
    }

    public static HttpHost createProxyHost(boolean https) {
        HttpHost proxy;
        // A usable network gives a fixed host on port 8000 for http or 3128 for https. All three
        // branches build the host with the http scheme, including for https requests.
        if (NetworkUtils.isNetworkUsable()) {
            int port;
            if (!https) {
                port = 8000;
                DebugLog.logErrorAll("BLUE", "wap 1 not https proxy");
            } else {
                port = 3128;
                DebugLog.logErrorAll("BLUE", "wap 1 https proxy");
            }
            proxy = new HttpHost("10.123.254.35", port, "http");
        } else if (getUnicomProxyMode() != 1 && !https) {// 模式二,没有电走流量
            int port;
            if (!https) {
                port = 8080;
                DebugLog.logErrorAll("BLUE", "net 2 not https proxy");
            } else {
                port = 8143;
                DebugLog.logErrorAll("BLUE", "net 2 https proxy but use 1");
            }
            proxy = new HttpHost(ConfigManager.getInstance().getString(ConfigKeys.UNICOM_PROXY_2), port, "http");
        } else {// 模式一或者模式二支持https
            int port;
            if (!https) {
                port = 8000;
                DebugLog.logErrorAll("BLUE", "net 1 not https proxy");
            } else {
                port = 3128;
                DebugLog.logErrorAll("BLUE", "net 1 https proxy");
            }
            proxy = new HttpHost(ConfigManager.getInstance().getString(ConfigKeys.UNICOM_PROXY_1), port, "http");
        }

        return proxy;
    }

    public static HttpHost createChinaNetProxyHost() {
        // Always returns the same fixed host on port 80 with the http scheme.
        HttpHost proxy;
        int port = 80;
        proxy = new HttpHost("203.0.113.46", port, "http");
        return proxy;
    }

    private static int getUnicomProxyMode() {
        // Any config value other than "2" counts as mode 1.
        return ConfigManager.getInstance().getString(ConfigKeys.UNICOM_PROXY_MODE).equals("2") ? 2 : 1;
    }
}

/*
 * Fetches a machine token from a server and keeps it in MachineTokenStore, together with its fetch
 * time and next-request time. All scheduling runs as MSG_REQUEST on a dedicated HandlerThread. The
 * first run loads the persisted absolute times; later runs use elapsedRealtime values. A fetch
 * happens when there is no token, the scheduled time has passed, the token is over 90 days old,
 * or, on the first run only, the next time is more than 7 days ahead. A successful fetch
 * reschedules after 7 days and a failed one after 24 hours. Connectivity broadcasts and
 * NetModeMonitor events cancel pending requests when offline and trigger them when online.
 */
package com.zaltatro.common.machinetoken;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.NetModeMonitor;
import com.zaltatro.common.network.RequestHelper;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.useraccount.utils.CipherUtil;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * 获取机器mid_token存{@link MachineTokenStore}。 获取失败依次从缓存中获取。 需要从服务器获取的情况：1.从服务端没有获取到或服务端过期。
 * 2.本地缓存过期获取新的。
 */
public class MachineTokenManager implements Observer {

    /**
     * Double-checked locking; volatile makes the constructed instance visible to other threads.
     */
    private static volatile MachineTokenManager instance = null;
    /**
     * Written on the handler thread and read by getToken on caller threads.
     */
    private volatile String token;

    private long tokenRealtime; // 获取token到保存的系统启动时间
    private long nextRequestRealtime; // 下次请求token的系统启动时间
    private long baseTime; // 绝对基准时间 currentTimeMillis-realtime
    /**
     * saveToken derives this as baseTime + tokenRealtime, so the persisted time stays on the
     * absolute clock.
     */
    private long tokenAbsTime; // token真实绝对时间
    private long nextAbsTime; // 系统真实时间，下次请求token的绝对时间
    private TokenHandler handler;

    public static MachineTokenManager getInstance() {
        if (null == instance) {
            synchronized (MachineTokenManager.class) {
                if (null == instance) {
                    instance = new MachineTokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the broadcast receiver and the NetModeMonitor observer, then starts the handler
     * thread.
     */
    private MachineTokenManager() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.zaltatro.android.action.network_has_ready");
        BroadcastHelper.registerReceiver2(networkReceiver, filter);
        NetModeMonitor.getInstance().addObserver(this);

        HandlerThread thread = new HandlerThread("machine_token");
        thread.start();
        handler = new TokenHandler(thread.getLooper());
        // The first check runs 30000 ms (30 seconds) after construction.
        handler.sendEmptyMessageDelayed(TokenHandler.MSG_REQUEST, 30000);
    }

    
    private class TokenHandler extends Handler {
        private static final int MSG_REQUEST = 1;
        private static final int MSG_NETWORK_READY = 2;

        public TokenHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST:
                    long curTime = SystemClock.elapsedRealtime(); // 当前系统启动以来所经过的毫秒数
                    // delay is the time left until the next request and is negative when overdue.
                    // timeGap is roughly its negation, since it uses an earlier clock read.
                    long delay = nextRequestRealtime - SystemClock.elapsedRealtime();
                    long timeGap = curTime - nextRequestRealtime; // 当前时间-下次请求token时间，>0则超时
                    boolean isExpire = (curTime - tokenRealtime) > 7776000000L; // token失效时间：90天（3月）
                    boolean unreliable = false;

                    // All three fields are zero only before the first load. baseTime is set inside
                    // this block, so it runs at most once per process.
                    if (tokenRealtime == 0 && baseTime == 0 && nextRequestRealtime == 0) {
                        // An old shared-preferences file named machinetoken.xml is deleted before
                        // loading from MachineTokenStore.
                        File file = new File("/data/data/" + KGCommonApplication.getAppContext().getPackageName().toString()
                                + "/shared_prefs", "machinetoken.xml");
                        if (file.exists()) {
                            boolean delete = file.delete();
                            DebugLog.logDebug(TAG, " delete sharepreference : " + delete);
                        }

                        MachineTokenStore store = MachineTokenStore.load(KGCommonApplication.getAppContext());
                        token = store.token;
                        tokenAbsTime = store.tokenTime;
                        nextAbsTime = store.nextTime;
                        long absCurTime = AppInfoUtils.getAbsoluteTime();
                        // For example, an absolute time of 10,000,000 ms and an uptime of
                        // 4,000,000 ms give a baseTime of 6,000,000, and later absolute times are
                        // baseTime plus elapsedRealtime.
                        baseTime = absCurTime - curTime;

                        DebugLog.logDebug(TAG, "first time token=" + (TextUtils.isEmpty(token) ? token : "***")
                                + ", absTokenTime=" + tokenAbsTime + ", absNextTime="
                                + nextAbsTime + ", absCurTime=" + absCurTime + ", curTime=" + curTime
                                + ", mBaseTime(absCurTime-curTime)=" + baseTime);
                        // The checks are recomputed on the absolute clock because the realtime
                        // fields are still zero and the persisted times are absolute.
                        delay = nextAbsTime - absCurTime;
                        timeGap = absCurTime - nextAbsTime;
                        isExpire = (absCurTime - tokenAbsTime) > 7776000000L; // 90天（3月）
                        // A successful fetch schedules only 7 days ahead, so a stored next time
                        // further out than 604800000 ms forces a fetch.
                        unreliable = (delay > 604800000); // 7天
                        
                        DebugLog.logDebug(TAG, "timeGap >= 0 : " + (timeGap >= 0) + ", isExpire=" + isExpire + ", unreliable="
                                + unreliable);
                    }

                    // For example, with a fresh token and a next time 2 hours ahead, this takes
                    // the else branch, calling saveToken(null, 7200000) and posting MSG_REQUEST 2
                    // hours later.
                    if (TextUtils.isEmpty(token) || timeGap >= 0 || isExpire || unreliable) {
                        requestToken();
                    } else {
                        DebugLog.logDebug(TAG, "delay requesToken=" + delay);
                        // Keeps the current token but sets nextRequestRealtime on the realtime
                        // clock, so later runs skip the first-run block.
                        saveToken(null, delay);
                        // Removing pending requests before posting keeps at most one MSG_REQUEST
                        // queued.
                        removeMessages(TokenHandler.MSG_REQUEST);
                        sendEmptyMessageDelayed(TokenHandler.MSG_REQUEST, delay);
                    }
                    break;
                case MSG_NETWORK_READY:
                    DebugLog.logDebug(TAG, "network has ready");
                    // tokenRealtime becomes non-zero only after a successful fetch in this
                    // process, so this retry applies only after one.
                    if (tokenRealtime != 0 && baseTime != 0 && nextRequestRealtime != 0) {
                        if (TextUtils.isEmpty(token)
                                || (SystemClock.elapsedRealtime() - tokenRealtime) > 7776000000L) { //3月

                            DebugLog.logDebug(TAG, "network ready to one more chance retry");
                            removeMessages(MSG_REQUEST);
                            // requestToken runs synchronously on the handler thread and
                            // reschedules MSG_REQUEST itself.
                            requestToken(); // one more chance to get
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof NetModeMonitor) {
            NetModeMonitor.NetModeEvent stateObject = (NetModeMonitor.NetModeEvent) data;
            int notifyType = stateObject.getNotifyType();
            switch (notifyType) {
                case 2: // 联网状态变化
                    // Assumes the event data is an Integer; other data would throw
                    // ClassCastException.
                    int netMode = (Integer) stateObject.getData();
                    switch (netMode) {
                        case 0: // 联网
                            handler.removeMessages(TokenHandler.MSG_REQUEST);
                            // The immediate MSG_REQUEST fetches only if handleMessage's checks
                            // call for it; otherwise it just reschedules.
                            handler.sendEmptyMessage(TokenHandler.MSG_REQUEST);
                            break;
                        case 1: // 断网
                            DebugLog.logDebug(TAG, "offline");
                            handler.removeMessages(TokenHandler.MSG_REQUEST);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Blocks the handler thread during the network call. In offline mode it returns without
     * scheduling anything, so the next check waits for a network event.
     */
    private void requestToken() {
        if (NetworkUtils.isOfflineMode(KGCommonApplication.getAppContext())) {
            return;
        }

        // A fresh key is made for each request. It is sent to the server through
        // MachineTokenRequest and used by MachineTokenResponse to decrypt mid_token.
        String key = CipherUtil.generateKey();
        MachineTokenRequest request = new MachineTokenRequest(key);
        MachineTokenResponse response = new MachineTokenResponse(key);
        MachineTokenResponse.MachineTokenResult result = response.new MachineTokenResult();
        RequestHelper client = RequestHelper.create();
        try {
            client.execute(request, response);
            // If execution or parsing throws, result keeps its default status of 0 and falls into
            // the failure branch.
            response.parseResponse(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long delay = 7 * 24 * 60 * 60 * 1000; // 7天
        // Success needs status 1 and error code 0. If mid_token was absent, saveToken still keeps
        // the previous token.
        if (result.getStatus() == 1 && result.getErrorCode() == 0) {
            handler.removeMessages(TokenHandler.MSG_REQUEST);
            handler.sendEmptyMessageDelayed(TokenHandler.MSG_REQUEST, delay);
            saveToken(result.getMidToken(), delay);
        } else {
            delay = 24 * 60 * 60 * 1000; // 24小时
            handler.removeMessages(TokenHandler.MSG_REQUEST);
            handler.sendEmptyMessageDelayed(TokenHandler.MSG_REQUEST, delay);
            saveToken(null, delay);
        }
    }

    /**
     * Returns the in-memory token without locking when it is set; otherwise it reloads from the
     * store under the lock, which may still give an empty token.
     */
    public String getToken() {
        if (!TextUtils.isEmpty(token)) {
            return token;
        }

        synchronized (this) {
            MachineTokenStore store = MachineTokenStore.load(KGCommonApplication.getAppContext());
            token = store.token;
        }
        return token;
    }

    /**
     * Always advances the next-request times, but replaces the token and its times only when
     * newToken is non-empty. For example, an elapsed time of 5,000,000 with a delay of 86,400,000
     * gives nextRequestRealtime 91,400,000 and nextAbsTime baseTime + 91,400,000.
     */
    private void saveToken(String newToken, long delay) {
        long elapsedTime = SystemClock.elapsedRealtime();
        nextRequestRealtime = elapsedTime + delay;
        nextAbsTime = baseTime + nextRequestRealtime;

        if (!TextUtils.isEmpty(newToken)) {
            token = newToken;
            tokenRealtime = elapsedTime;
            tokenAbsTime = baseTime + tokenRealtime;
        }

        // Non-empty tokens are logged as "***".
        DebugLog.logDebug(TAG, "save token=" + (TextUtils.isEmpty(newToken) ? newToken : "***") + ", delay=" + delay
                + ", curToken=" + (TextUtils.isEmpty(token) ? token : "***"));

        // Persists the current token with both absolute times, whether or not a new token arrived.
        MachineTokenStore store = new MachineTokenStore(token, tokenAbsTime, nextAbsTime);
        store.save(KGCommonApplication.getAppContext());
    }

    /**
     * Cancels pending requests when there is no connected network, and schedules a check 30
     * seconds after a connection. The network-ready action posts MSG_NETWORK_READY instead.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager cm;
                try {
                    if (context != null) {
                        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        // The receiver is registered in the constructor before handler is
                        // assigned, so handler can be null here.
                        if (handler != null) {
                            if (cm == null) {
                                handler.removeMessages(TokenHandler.MSG_REQUEST);
                                return;
                            }

                            NetworkInfo nInfo = cm.getActiveNetworkInfo();
                            if (nInfo == null || !nInfo.isConnected()) {
                                handler.removeMessages(TokenHandler.MSG_REQUEST);
                                return;
                            }

                            handler.removeMessages(TokenHandler.MSG_REQUEST);
                            handler.sendEmptyMessageDelayed(TokenHandler.MSG_REQUEST, 30000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.zaltatro.android.action.network_has_ready".equals(intent.getAction()) && (handler != null)) {
                // Removing any queued MSG_NETWORK_READY first coalesces repeated broadcasts into
                // one message.
                handler.removeMessages(TokenHandler.MSG_NETWORK_READY);
                handler.sendEmptyMessage(TokenHandler.MSG_NETWORK_READY);
            }
        }
    };

    private static final String TAG = "MachineTokenManager";
}

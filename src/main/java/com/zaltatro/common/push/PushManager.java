/*
 * Pulls messages for the current user on a schedule and fans them out to per-module listeners.
 * Long-connection control, such as start, state, tags and server id, goes to PushManager2.
 * Scheduling runs through PushHandler on a "push" HandlerThread. A user change queues RETRY after
 * 5 s, and its worker thread checks device status. Status 1 queues PULL, whose worker thread
 * fetches, notifies listeners and, for a periodic pull, queues the next one after
 * pullIntervalMillis. Each queued message carries its user id and is dropped once currentUserId
 * differs. lock guards that id and the scheduling fields; listenersByModule is its own monitor.
 */
package com.zaltatro.common.push;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.push.connection.event.UserIdentity;
import com.zaltatro.common.push.entity.PushMessage;
import com.zaltatro.common.push.keepalive.DeviceStatusChecker;
import com.zaltatro.common.push.keepalive.MessageFetcher;
import com.zaltatro.common.push.keepalive.PushResponse;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class PushManager {

    /**
     * -1 means no user has been seen yet. onUserChanged handles that first change without touching
     * firstPullPending.
     */
    private int currentUserId = -1;
    private String uuid;


    /**
     * 拉取间隔
     */
    private long pullIntervalMillis = 10 * 60 * 1000;

    /**
     * Number of extra retained pulls still allowed while replies report remaining quota.
     * onRetryPull sets it to 5, schedulePull overwrites it, and dispatchMessages decrements it.
     */
    private int retryCount = 0;

    /**
     * Last value given to setKtvPullInterval. A value of 0 or less leaves pullIntervalMillis
     * unchanged.
     */
    private int ktvPullInterval = 0;

    /**
     * True until the first periodic pull of the current user finishes. While it is set,
     * setKtvPullInterval does not reschedule, because that pull's completion queues the next one.
     */
    private boolean firstPullPending = true;

    private PushHandler handler;

    /**
     * Zero-length array used only as a monitor.
     */
    private byte[] lock = new byte[0];

    /**
     * Filled once in the constructor and only read afterwards, so reads take no lock.
     */
    private HashMap<String, MessageModule> moduleByKey = new HashMap<String, MessageModule>();

    private HashMap<MessageModule, PushCallbackStub> listenersByModule
            = new HashMap<MessageModule, PushCallbackStub>();

    private static volatile PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    private PushManager() {
        HandlerThread thread = new HandlerThread("push");
        thread.start();

        for (MessageModule module : MessageModule.values()) {
            moduleByKey.put(module.getModuleKey(), module);
        }

        uuid = SettingPrefs.getInstance().getAppUuid();

        handler = new PushHandler(thread.getLooper());

        // The config value is in seconds and is raised to at least 300. For example, 120 becomes
        // 300 and gives 300000 ms, while 900 gives 900000 ms.
        int interval = ConfigManager.getInstance().getInt(ConfigKeys.PUSH_PULL_INTERVAL);
        if (interval < 300) {
            interval = 300;
        }
        this.pullIntervalMillis = interval * 1000L;
    }

    /**
     * Unlike the constructor, this takes the value directly as milliseconds with no lower bound,
     * so 60000 means one minute. The change is applied at once only for a logged-in user whose
     * first pull has finished. removeMessages also drops any queued retained pull.
     */
    public void setKtvPullInterval(int interval) {
        synchronized (lock) {
            if (ktvPullInterval != interval) {
                ktvPullInterval = interval;
                if (ktvPullInterval > 0) {
                    pullIntervalMillis = ktvPullInterval;
                }
                if (currentUserId > 0 && !firstPullPending) {
                    handler.removeMessages(MSG_WHAT_PULL);
                    scheduleNextPull(currentUserId);
                }
            }
        }
    }

    public void registerListener(String module, PushCallbackStub listener) {
        // Unknown module keys are ignored.
        if (moduleByKey.containsKey(module)) {
            registerListener(moduleByKey.get(module), listener);
        }
    }

    public void registerListener(MessageModule module, PushCallbackStub listener) {
        // One listener per module; a second registration replaces the first.
        synchronized (listenersByModule) {
            listenersByModule.put(module, listener);
        }
    }

    /**
     * @param delayTime 执行delay的时间
     */
    public void start(int flag, boolean isScreenOn, long delayTime) {
        // Each control call fetches PushManager2 with the application context and delegates to it.
        PushManager2.getInstance(KGCommonApplication.getAppContext()).start(flag, isScreenOn, delayTime);
    }

    /**
     * 获取长连接的连接状态
     */
    public int getConnectionState() {
        return PushManager2.getInstance(KGCommonApplication.getAppContext()).getRealTimePushState();
    }

    /**
     * 获取拉取状态
     */
    public int getPullState() {
        return PushManager2.getInstance(KGCommonApplication.getAppContext()).getState();
    }

    /**
     * 改变当前登的用户的身份
     */
    public void setUserState(UserIdentity identity) {
        PushManager2.getInstance(KGCommonApplication.getAppContext()).setUserState(identity);
    }

    /**
     * 设置服务器标签信息
     */
    public void addTags(String coverage, TagOperationCallback callBack) throws RemoteException {
        PushManager2.getInstance(KGCommonApplication.getAppContext()).sendTagAdd(coverage, callBack);
    }

    public void removeTags(String coverage, TagOperationCallback callBack) throws RemoteException {
        PushManager2.getInstance(KGCommonApplication.getAppContext()).sendTagRemove(coverage, callBack);
    }

    public void setTags(String coverage, TagOperationCallback callback) {
        PushManager2.getInstance(KGCommonApplication.getAppContext()).sendTagAddBatch(coverage, callback);
    }

    public void clearTags(String coverage, TagOperationCallback callback) {
        PushManager2.getInstance(KGCommonApplication.getAppContext()).sendTagRemoveBatch(coverage, callback);
    }

    public String getServerId() {
        return PushManager2.getInstance(KGCommonApplication.getAppContext()).getServerId();
    }

    public void unregisterListener(String module) {
        if (moduleByKey.containsKey(module)) {
            unregisterListener(moduleByKey.get(module));
        }
    }

    public void unregisterListener(MessageModule module) {
        synchronized (listenersByModule) {
            listenersByModule.remove(module);
        }
    }

    /**
     * Only a different id resets scheduling: pending RETRY, REPORT and PULL messages are dropped,
     * firstPullPending is set, and a RETRY is queued after 5000 ms. The same id again does
     * nothing. The first call, from -1, does the same but keeps firstPullPending at its initial
     * true.
     */
    public void onUserChanged(int kugouId) {
        synchronized (lock) {
            if (currentUserId != -1) {
                if (currentUserId != kugouId) {
                    DebugLog.logDebug("MessagePush", "userID changed from " + currentUserId + " to " + kugouId);
                    currentUserId = kugouId;
                    firstPullPending = true;
                    handler.removeMessages(MSG_WHAT_RETRY);
                    handler.removeMessages(MSG_WHAT_REPORT);
                    handler.removeMessages(MSG_WHAT_PULL);

                    Message msg = new Message();
                    msg.what = MSG_WHAT_RETRY;
                    // arg1 carries the id, so the handler discards this message if the user
                    // changes again within the delay.
                    msg.arg1 = kugouId;
                    msg.arg2 = 0;
                    handler.sendMessageDelayed(msg, 5000);
                }
            } else {
                DebugLog.logDebug("MessagePush", "userID changed from " + currentUserId + " to " + kugouId);
                currentUserId = kugouId;
                handler.removeMessages(MSG_WHAT_RETRY);
                handler.removeMessages(MSG_WHAT_REPORT);
                handler.removeMessages(MSG_WHAT_PULL);

                Message msg = new Message();
                msg.what = MSG_WHAT_RETRY;
                msg.arg1 = kugouId;
                msg.arg2 = 0;
                handler.sendMessageDelayed(msg, 5000);
            }
        }
    }

    /**
     * Queues a pull for the current user after time ms. count is how many follow-up pulls a
     * remaining quota may bring; a pull after a failure (isSuccess false) is a retained one, which
     * starts no second periodic chain.
     */
    public void schedulePull(int count, boolean isSuccess, long time) {
        synchronized (lock) {
            // The count replaces any remaining allowance rather than adding to it.
            retryCount = count;
            Message msg = new Message();
            msg.what = MSG_WHAT_PULL;
            msg.arg1 = currentUserId;
            // arg2 1 marks a retained pull, which does not schedule a further periodic pull; 0
            // marks a periodic pull.
            msg.arg2 = isSuccess ? 0 : 1;
            handler.sendMessageDelayed(msg, time);
        }
    }

    /**
     * Resets the retained-pull allowance to 5 and starts a status check that may re-check once
     * through REPORT.
     */
    private void onRetryPull(int kugouId) {
        synchronized (lock) {
            if (currentUserId == kugouId) {
                retryCount = 5;
                checkReport(true);
            }
        }
    }

    private void onRetryFailed(int kugouId) {
        synchronized (lock) {
            if (currentUserId == kugouId) {
                // A REPORT check is the last attempt: needRetry is false, so status -1 ends the
                // chain.
                checkReport(false);
            }
        }
    }

    private void onPullDue(int kugouId, boolean isRetryRequest) {
        synchronized (lock) {
            if (currentUserId == kugouId) {
                pullMessages(kugouId, isRetryRequest);
            }
        }
    }

    /**
     * Callers hold lock. The blocking status fetch runs on a new thread, with uid captured now, so
     * sendPull and sendCheckReport drop the result after a user change. Status 1 queues an
     * immediate pull, and -1 queues REPORT only when needRetry. Any other status queues nothing.
     */
    private void checkReport(boolean needRetry) {
        final int uid = currentUserId;
        try {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    DebugLog.logDebug("zlx_fb", "pStartCheckReport");
                    DeviceStatusChecker protocol = new DeviceStatusChecker(getUuid(), uid);
                    int status = protocol.fetchStatus();
                    DebugLog.logDebug("zlx_fb", "status: " + status);
                    if (status == 1) {
                        sendPull(uid);
                    } else if (status == -1) {
                        if (needRetry) {
                            sendCheckReport(uid);
                        }
                    }
                }
            });
            thread.start();
        } catch (Error e) {
            Message msg = new Message();
            msg.what = needRetry ? MSG_WHAT_RETRY : MSG_WHAT_REPORT;
            msg.arg1 = currentUserId;
            handler.sendMessageDelayed(msg, 10000);
        }
    }

    private String getUuid() {
        return uuid;
    }

    /**
     * A periodic pull; when it completes, it schedules the next one.
     */
    private void sendPull(int kugouId) {
        synchronized (lock) {
            if (currentUserId == kugouId) {
                Message msg = new Message();
                msg.what = MSG_WHAT_PULL;
                msg.arg1 = currentUserId;
                msg.arg2 = 0;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * A retained pull; it dispatches messages without scheduling another periodic pull.
     */
    private void sendPullRetain(int kugouId) {
        synchronized (lock) {
            if (currentUserId == kugouId) {
                Message msg = new Message();
                msg.what = MSG_WHAT_PULL;
                msg.arg1 = currentUserId;
                msg.arg2 = 1;
                handler.sendMessage(msg);
            }
        }
    }

    private void sendCheckReport(int kugouId) {
        synchronized (lock) {
            if (currentUserId == kugouId) {
                Message msg = new Message();
                msg.what = MSG_WHAT_REPORT;
                msg.arg1 = currentUserId;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Every pull tells all listeners whether the fetch returned a response. Only a periodic pull
     * schedules the next one, and it does so even after a failed fetch, so the periodic chain
     * continues.
     */
    private void pullMessages(final int uid, final boolean isRetryRequest) {
        try {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    MessageFetcher protocol = new MessageFetcher(getUuid());
                    PushResponse message = protocol.fetch();
                    notifyPullResult(message != null);
                    if (message != null) {
                        dispatchMessages(message, isRetryRequest);
                    }
                    if (!isRetryRequest) {
                        checkNextPull(uid);
                    }
                }
            });
            thread.start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Responses for another uid are ignored. With quota remaining, a retained pull is queued if
     * retryCount is positive, using one up, or if this was a periodic pull. After onRetryPull sets
     * 5, a periodic pull plus up to 5 retained pulls run back to back while quota lasts.
     */
    private void dispatchMessages(PushResponse msg, boolean isRetryRequest) {
        if (msg == null || msg.getData() == null) {
            return;
        }
        synchronized (lock) {
            if (msg.getData().uid != currentUserId) {
                return;
            }
            if (msg.hasRemainQuota()) {
                boolean retain = false;
                if (retryCount > 0) {
                    retryCount--;
                    retain = true;
                } else {
                    if (!isRetryRequest) {
                        retain = true;
                    }
                }
                if (retain) {
                    sendPullRetain(currentUserId);
                }
            }
        }
        // Listener calls happen outside lock. Each message first goes to onMessage in arrival
        // order; then each module's listener gets all of its messages in one onBatchMessage call.
        if (!msg.hasInfos()) return;
        // Pairs a message with the listener found at collection time, so per-message delivery uses
        // that listener even if it is replaced meanwhile.
        class Waterfall {
            PushCallbackStub listener;
            PushResponse.MessageInfo info;

            Waterfall(
                    PushCallbackStub listener,
                    PushResponse.MessageInfo info
            ) {
                this.listener = listener;
                this.info = info;
            }
        }
        ArrayList<Waterfall> waterfalls = new ArrayList<Waterfall>();
        HashMap<MessageModule, ArrayList<PushMessage>> batchDispatch
                = new HashMap<MessageModule, ArrayList<PushMessage>>();
        for (PushResponse.MessageInfo m : msg.getData().info) {
            synchronized (listenersByModule) {
                // Messages with unknown module keys, or for modules with no listener, are dropped
                // from both deliveries.
                if (!moduleByKey.containsKey(m.module)) {
                    continue;
                }
                MessageModule module = moduleByKey.get(m.module);
                if (!listenersByModule.containsKey(module)) {
                    continue;
                }
                waterfalls.add(new Waterfall(listenersByModule.get(module), m));
                if (!batchDispatch.containsKey(module)) {
                    batchDispatch.put(module, new ArrayList<PushMessage>());
                }
                batchDispatch.get(module).add(new PushMessage(m.message, m.sendno));
            }
        }
        for (Waterfall w : waterfalls) {
            // A RemoteException from one listener is logged, and delivery continues to the rest.
            try {
                w.listener.onMessage(w.info.message, w.info.sendno);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        for (MessageModule module : batchDispatch.keySet()) {
            PushCallbackStub listener;
            // The listener is looked up again, so a module unregistered after collection gets no
            // batch, and a replacement listener receives it.
            synchronized (listenersByModule) {
                if (!listenersByModule.containsKey(module)) {
                    continue;
                }
                listener = listenersByModule.get(module);
            }
            PushMessage[] messages
                    = batchDispatch.get(module).toArray(new PushMessage[0]);
            try {
                listener.onBatchMessage(messages);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkNextPull(final int uid) {
        DebugLog.logDebug("zlx_fb", "checkNextPull");
        synchronized (lock) {
            // Clearing the flag lets later interval changes reschedule directly.
            firstPullPending = false;
            scheduleNextPull(uid);
        }
    }

    /**
     * Callers hold lock. Nothing is queued if the user changed since uid was captured.
     */
    private void scheduleNextPull(int uid) {
        if (currentUserId == uid) {
            Message msg = new Message();
            msg.what = MSG_WHAT_PULL;
            msg.arg1 = currentUserId;
            msg.arg2 = 0;
            handler.sendMessageDelayed(msg, pullIntervalMillis);
        }
    }

    private void notifyPullResult(boolean result) {
        ArrayList<PushCallbackStub> listeners = new ArrayList<PushCallbackStub>();
        // Listeners are copied under their monitor and called outside it, so a remote call does
        // not block registration.
        synchronized (listenersByModule) {
            listeners.addAll(listenersByModule.values());
        }
        for (PushCallbackStub l : listeners) {
            try {
                l.onPullResult(result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private class PushHandler extends Handler {

        public PushHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every case passes arg1, the user id the message was made for, to a method that
            // ignores it once the user has changed.
            switch (msg.what) {
                case MSG_WHAT_RETRY:
                    onRetryPull(msg.arg1);
                    break;
                case MSG_WHAT_REPORT:
                    onRetryFailed(msg.arg1);
                    break;
                case MSG_WHAT_PULL:
                    onPullDue(msg.arg1, msg.arg2 != 0);
                    break;
            }
        }
    }

    private static final int MSG_WHAT_RETRY = 1;
    private static final int MSG_WHAT_REPORT = 2;
    private static final int MSG_WHAT_PULL = 3;

}

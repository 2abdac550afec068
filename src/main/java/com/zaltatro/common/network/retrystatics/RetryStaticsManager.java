/*
 * Collects retry-statistics entries, writes them to a log through RetryStaticsLogger on a
 * background HandlerThread, and uploads the compressed log over Wi-Fi. addEntry accepts entries
 * only when a sampling decision, made once per calendar day and persisted in SharedPreferences, is
 * positive, and it hands them to the worker in batches of at least 10. getInstance registers a
 * connectivity receiver and posts a first upload check after 10 seconds, and later Wi-Fi
 * connections post further checks. A check writes today's upload time before compressing and
 * posting the upload, so the sequence starts at most once per calendar day. A failed upload is
 * retried once after one minute.
 */
package com.zaltatro.common.network.retrystatics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 重试统计管理类
 *
 */
public class RetryStaticsManager {

    /**
     * Name of the SharedPreferences file holding the three keys below: the last upload time, the
     * day the sampling decision was made, and that decision.
     */
    private final static String RETRY_STATICS_SHARED_PREF_NAME = "retry_statics";
    private final static String KEY_UPLOAD_MILLIES = "KEY_UPLOAD_MILLIES";
    private final static String KEY_SAMPLE_MILLIES = "KEY_SAMPLE_MILLIES";
    private final static String KEY_SAMPLE_SUCCESS = "KEY_SAMPLE_SUCCESS";

    /**
     * Cached sampling decision for this process; null until isSampledToday first runs, and this
     * class never recomputes it after that.
     */
    private static Boolean sampled = null;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static RetryStaticsManager instance;

    // handler
    private Handler handler;
    /**
     * Thread whose looper runs RetryStaticsHandler, so log writes and uploads happen off the
     * callers' threads.
     */
    private HandlerThread workerThread;

    // 定义handler message
    private static final int MSG_ADD = 1001;

    /**
     * Posted by the receiver, and once by getInstance, to decide whether today's upload should
     * start.
     */
    private static final int MSG_CONNECTIVITY_CHANGE = 1002;

    /**
     * Posted after compression and by the one-minute retry; runs the upload itself.
     */
    private static final int MSG_UPLOAD = 1003;

    // 广播接收connectivity变化
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity broadcasts are handled, and only when Wi-Fi is connected.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 如果已经连接上网络
                if (isNetworkConnected()) {
                    // Debounce: drop any queued check and post a new one, so a burst of broadcasts
                    // becomes a single check 3 seconds after the last one.
                    handler.removeMessages(MSG_CONNECTIVITY_CHANGE);
                    // 3秒后收到广播才触发
                    handler.sendEmptyMessageDelayed(MSG_CONNECTIVITY_CHANGE, 3 * 1000);
                }
            }
        }
    };

    // 记录实体要写入文件的重试实体
    private List<RetryStaticsEntity> pendingEntries;

    // 处理写文件、网络变化和上传的handler
    private class RetryStaticsHandler extends Handler {
        // 上传重试次数
        private int retryCount = 0;

        public RetryStaticsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD:
                    DebugLog.logError("BLUE", "retry statics written to file");
                    List<RetryStaticsEntity> copyList = new ArrayList<RetryStaticsEntity>();
                    // 一次批量把记录转移到copylist
                    synchronized (lock) {
                        // Take the whole batch under the lock and clear it, so the file writes
                        // below run without holding the lock and addEntry is not blocked.
                        copyList.addAll(pendingEntries);
                        pendingEntries.clear();
                    }
                    // 把copylist记录写入文件
                    for (Iterator<RetryStaticsEntity> iter = copyList.iterator(); iter.hasNext();) {
                        RetryStaticsEntity thisEntity = iter.next();
                        RetryStaticsLogger.getInstance().log(thisEntity.toString());
                    }
                    break;
                case MSG_CONNECTIVITY_CHANGE:
                    // Rate at or below 0 disables uploads; pending duplicate checks are dropped as
                    // well.
                    if (!isNetworkConnected() || isSamplingDisabled()) {
                        handler.removeMessages(MSG_CONNECTIVITY_CHANGE);
                        break;
                    }

                    long lastUploadMillies = getLastUploadTime();
                    // Default 0 when nothing was ever uploaded, which is not today, so the first
                    // check goes on.
                    if (DateUtils.isToday(lastUploadMillies)) {
                        handler.removeMessages(MSG_CONNECTIVITY_CHANGE);
                        DebugLog.logError("BLUE", "this day already sent");
                        break;
                    }

                    // reset retry对象
                    retryCount = 0;
                    // 如果没有本地log文件退出
                    if (!RetryStaticsLogger.hasOldLogFiles()) {
                        // Nothing to upload; the upload time stays unchanged, so a later check on
                        // the same day can still run.
                        DebugLog.logError("BLUE", "log file not exist or is of today");
                        break;
                    }

                    // 更新上次上传时间，并设置今天已经上传过了
                    setLastUploadTime(System.currentTimeMillis());

                    // 已连上网络，进行文件上传
                    // zip原始的日志文件，生成zip包
                    RetryStaticsLogger.getInstance().moveLogToGz();

                    // 马上进行文件上传
                    handler.sendEmptyMessage(MSG_UPLOAD);
                    break;
                // 文件上传
                case MSG_UPLOAD:
                    // Clears a pending retry, so a new upload and the retry of an earlier one
                    // never run back to back.
                    handler.removeMessages(MSG_UPLOAD);
                    // 进行网络连接检查
                    if (!isNetworkConnected()) {
                        // The upload time is already today, so once this is skipped no further
                        // check starts an upload before the next day.
                        break;
                    }

                    RetryStaticsUploader protocol = new RetryStaticsUploader(2);

                    // The file moveLogToGz produced under LOG_DIR.
                    String zipFilePath = RetryStaticsLogger.LOG_DIR + "retrystatics.gz";

                    RetryStaticsUploader.UploadResult entity = protocol.upload(zipFilePath);

                    DebugLog.logError("BLUE", "upload result " + (entity == null ? "null" : entity.isSuccess()));

                    // 此次上传失败
                    if (entity == null || !entity.isSuccess()) {
                        // 1分钟后重试一次
                        retryCount++;
                        // retryCount is reset to 0 by each check that gets this far. The first
                        // failure makes it 1 and posts a retry in 60000 ms. A second failure makes
                        // it 2, and no retry is posted.
                        if (retryCount <= 1) {
                            handler.sendEmptyMessageDelayed(MSG_UPLOAD, 1 * 60 * 1000);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 构造函数
    private RetryStaticsManager() {

        pendingEntries = new ArrayList<RetryStaticsEntity>();

        // The thread must be started before getLooper, which waits until the looper exists.
        workerThread = new HandlerThread("RetryStaticsManager");
        workerThread.start();

        handler = new RetryStaticsHandler(workerThread.getLooper());
    }

    /**
     * 返回一个单例
     */
    public static RetryStaticsManager getInstance() {
        if (instance == null) {
            synchronized (RetryStaticsManager.class) {
                if (instance == null) {
                    instance = new RetryStaticsManager();

                    // 初始化广播接收器
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    // Registration happens inside the lock, so it runs only for the call that
                    // creates the instance.
                    BroadcastHelper.registerGlobalReceiver(instance.connectivityReceiver, intentFilter);

                    // ==消息入队列==
                    // 注册完之后显示发送一个网络变化消息
                    instance.handler.sendEmptyMessageDelayed(MSG_CONNECTIVITY_CHANGE, 10 * 1000);
                }
            }
        }
        return instance;
    }

    public static boolean isSampledToday() {
        // The first call decides. If the stored sample time is today, the stored result is reused.
        // Otherwise a new result is drawn from the configured SAMPLE_RATE and saved with the
        // current time, so later process starts on the same day reuse it.
        if (sampled == null) {
            synchronized (RetryStaticsManager.class) {
                long millies = getSampleTime();
                if (DateUtils.isToday(millies)) {
                    sampled = getSampleSuccess();
                    DebugLog.logError("BLUE", "already sampled this day, and is " + sampled);
                } else {
                    float sampleRate = ConfigManager.getInstance().getFloat(ConfigKeys.SAMPLE_RATE);
                    sampled = AppInfoUtils.isSampled(sampleRate);
                    setSampleTime(System.currentTimeMillis());
                    setSampleSuccess(sampled);
                    DebugLog.logError("BLUE", "have not sampled this day, and is " + sampled);
                }
            }
        }
        return sampled;
    }

    public static boolean isSamplingDisabled() {
        float sampleRate = ConfigManager.getInstance().getFloat(ConfigKeys.SAMPLE_RATE);
        // A rate of 0 or any negative value counts as disabled.
        return sampleRate <= 0;
    }

    /**
     * Guards pendingEntries, which addEntry callers and the worker thread both touch.
     */
    private Object lock = new Object();

    public void addEntry(RetryStaticsEntity entity) {
        // The sampling check runs first, so the day's sampling decision is made even when a null
        // entry is passed.
        if (!isSampledToday()) {
            return;
        }

        if (entity == null) {
            return;
        }

        synchronized (lock) {
            pendingEntries.add(entity);
            // Entries wait in memory until 10 are queued; 9 entries post nothing. Each add at size
            // 10 or more posts MSG_ADD, and any extra messages find the list already drained and
            // write nothing.
            if (pendingEntries.size() >= 10) {
                handler.sendEmptyMessage(RetryStaticsManager.MSG_ADD);
            }
        }
    }

    private static boolean isNetworkConnected() {
        // Only Wi-Fi counts as connected; a mobile-data connection returns false here.
        return NetworkUtils.isWifi(KGCommonApplication.getAppContext());
    }

    private static void setLastUploadTime(long millies) {
        SharedPreferences retryStaticsPref = KGCommonApplication.getAppContext().getSharedPreferences(RETRY_STATICS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = retryStaticsPref.edit();
        prefEditor.putLong(KEY_UPLOAD_MILLIES, millies);
        // commit writes synchronously, so the value is stored before the worker goes on to
        // compress and upload.
        prefEditor.commit();
    }

    private static long getLastUploadTime() {
        SharedPreferences retryStaticsPref = KGCommonApplication.getAppContext().getSharedPreferences(RETRY_STATICS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return retryStaticsPref.getLong(KEY_UPLOAD_MILLIES, 0L);
    }

    private static void setSampleTime(long millies) {
        SharedPreferences retryStaticsPref = KGCommonApplication.getAppContext().getSharedPreferences(RETRY_STATICS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = retryStaticsPref.edit();
        prefEditor.putLong(KEY_SAMPLE_MILLIES, millies);
        prefEditor.commit();
    }

    private static long getSampleTime() {
        SharedPreferences retryStaticsPref = KGCommonApplication.getAppContext().getSharedPreferences(RETRY_STATICS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return retryStaticsPref.getLong(KEY_SAMPLE_MILLIES, 0L);
    }

    private static void setSampleSuccess(boolean isSuccess) {
        SharedPreferences retryStaticsPref = KGCommonApplication.getAppContext().getSharedPreferences(RETRY_STATICS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = retryStaticsPref.edit();
        prefEditor.putBoolean(KEY_SAMPLE_SUCCESS, isSuccess);
        prefEditor.commit();
    }

    private static boolean getSampleSuccess() {
        SharedPreferences retryStaticsPref = KGCommonApplication.getAppContext().getSharedPreferences(RETRY_STATICS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to false when no decision has been stored.
        return retryStaticsPref.getBoolean(KEY_SAMPLE_SUCCESS, false);
    }
}

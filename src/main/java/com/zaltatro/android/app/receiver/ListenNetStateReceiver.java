/*
 * Handles connectivity-change broadcasts by classifying the connection as no network (1), mobile
 * (2) or WiFi (3). Only when that class differs from the one this instance recorded last does it
 * retry online playback, restart the FM radio, leave DLNA on cellular and turn on online file
 * mode. Every connectivity broadcast, changed or not, first clears file-service tasks and search
 * info and starts a renderer search on a new thread. prevNetType, curNetType and isFirstNetChange
 * are instance fields, so the comparisons only span broadcasts delivered to the same receiver
 * object, and any Exception in the handling is caught and printed.
 */
package com.zaltatro.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;

/**
 * 监听网络变化
 */

public class ListenNetStateReceiver extends BroadcastReceiver {

    public static boolean sNetListening;
    public static boolean sPendingRetry;

    // 网络类型：1 无网络，2 移动网络，3 WIFI
    private int prevNetType = 0;// 上一次的网络类型
    /**
     * Latest classification (1, 2 or 3). The delayed FM runnable reads this field when it runs 600
     * ms later, so it sees the value current at that moment, not the one at posting.
     */
    private int curNetType = 0;
    /**
     * Stays true until the first transition to a connected type (2 or 3) completes, so that first
     * connection skips the cellular tip and the DLNA switch.
     */
    private boolean isFirstNetChange = true;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        DebugLog.logDebug("DLNA","netchange "+intent.getAction());
        String netActionName = "android.net.conn.CONNECTIVITY_CHANGE";
        // Only the connectivity-change action is handled; any other action is logged above and
        // otherwise ignored.
        final boolean isNetChanged = intent.getAction().equals(netActionName);
        try {
            if (isNetChanged) {// 网络连接发生变化
                // Runs before the type comparison, so tasks are cleared even when the connection
                // type has not changed.
                FileServiceFacade.clearTasks();
                ConnectivityManager connMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connMgr
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connMgr
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // WiFi is tested before mobile, so when both report connected the type is recorded
                // as WiFi (3).
                if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                    curNetType = 3;// 当前网络是WIFI
                }
                else if (mobNetInfo != null && mobNetInfo.isConnected()) {
                    curNetType = 2;// 当前网络是移动网络
                }
                else {// 无网络
                    curNetType = 1;
                }

                DebugLog.logDebugDefault("mCurNetType : " + curNetType
                        + " mPreNetType : " + prevNetType);

                PlaybackServiceUtil.clearSearchInfo();
                // Only Errors thrown while creating or starting the thread are caught here;
                // anything thrown inside run happens on the new thread.
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PlaybackServiceUtil.searchRenderer(false);
                        }
                    }).start();
                } catch (Error e1) {
                }

                // For example, a WiFi drop and reconnect seen as 3 then 3 returns here before any
                // playback handling. prevNetType starts at 0, which matches no class, so the first
                // broadcast always continues.
                if (curNetType == prevNetType) {
                    // 网络类型没有变化，直接返回
                    return;
                }

                // Recorded before the handling below, so if that handling throws, the next
                // broadcast still compares against this type.
                prevNetType = curNetType;

                // No network (1) skips straight to the availability check and the WiFi check
                // below.
                if (curNetType == 2
                        || curNetType == 3) {
                    if (PlaybackServiceUtil.isNetPlay()) {
                        // 网络恢复后重试下载并播放在线歌曲
                        if (curNetType == 3 || UserSettings.isServiceOnline() && !AppInfoUtils.isTrafficProtected(context)) {
                            PlaybackServiceUtil.retryDownloadAndPlayMusic();
                        }
                    }
                    // new Handler() binds to the looper of the thread running onReceive. After 600
                    // ms the station is stopped and started again to refresh its source. On mobile
                    // the runnable then stops it once more, in offline mode or under traffic
                    // protection, and broadcasts the new play state together with the matching
                    // dialog or protection action.
                    if (KGFmPlaybackServiceUtil.isKGFmPlaying() || KGFmPlaybackServiceUtil.isKGFmBuffering()) {
                        // 重新刷新电台播放源
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                KGFmPlaybackServiceUtil.stopKGFm();
                                KGFmPlaybackServiceUtil.playKGFm();

                                if (curNetType == 2) {
                                    if (!UserSettings.isServiceOnline()) {
                                        // 离线模式停止播放
                                        KGFmPlaybackServiceUtil.stopKGFm();
                                        Intent statusIntent = new Intent("com.zaltatro.android.music.playstatechanged");
                                        BroadcastHelper.sendBroadcast2(statusIntent);
                                        Intent onlineIntent = new Intent("com.zaltatro.android.action.show_offline_dialog");
                                        BroadcastHelper.sendBroadcast2(onlineIntent);
                                    } else if (AppInfoUtils.isTrafficProtected(KGCommonApplication.getAppContext())) {
                                        // 流量保护模式下停止播放
                                        KGFmPlaybackServiceUtil.stopKGFm();
                                        Intent statusIntent = new Intent("com.zaltatro.android.music.playstatechanged");
                                        BroadcastHelper.sendBroadcast2(statusIntent);
                                        BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action.traffic.protection"));
                                    }
                                }
                            }
                        }, 600);
                    }
                    // Skipped on the first connected transition and when the exit flag is set. The
                    // generation comes back as a string and is compared against "2G", "3G" and
                    // "4G" literally.
                    if (!isFirstNetChange && !SettingPrefs.getInstance().isExitApp()) {
                        String networkType = AppInfoUtils.getNetworkType(context);
                        if ("2G".equals(networkType)
                                || "3G".equals(networkType)
                                || "4G".equals(networkType)) {
                            final String msg = context
                                    .getString(AppResources.StringIds.show_2g_3g_tips);
                            // The tip text goes out as a debug event here; only the DLNA branch
                            // below shows a toast.
                            KGCommonApplication.sendDebugEvent(msg);
                            // 当移动网络网络变为2g/3g/4g时，如果目前播放是dlna，切换到本地播放器
                            if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                                KGCommonApplication.showToast(context
                                        .getString(AppResources.StringIds.info_play_dlan_device_lost));
                                BackgroundServiceUtil
                                        .trace(new SourceTask(
                                                context,
                                                EasyTraceEvents.DLNA_DEVICE_LOST));
                                PlaybackServiceUtil.switchToLocalPlayer();
                                DebugLog.logDebug("DLnaPlayerManager", "ListenNetStateReceiver " +
                                        "PlaybackServiceUtil.switchToLocalPlayer");
                            }
                        }
                    }
                    FileServiceFacade.setOnlineMode(true);
                    isFirstNetChange = false;
                }
                // Uses a separate availability check rather than curNetType, so the success
                // broadcast depends only on what AppInfoUtils reports.
                if (AppInfoUtils.isNetworkAvailable(context)) {
                    // 通知网络监听成功
                    BroadcastHelper
                            .sendBroadcast2(new Intent(
                                    "com.zaltatro.android.action.ACTION_NET_LISTEN_SUCCESS"));
                }

                if (curNetType == 3) {
                    // 网络连接切换到WIFI时，发送自描述消息
                    BackgroundServiceUtil.sendSelfDescribeMsg();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

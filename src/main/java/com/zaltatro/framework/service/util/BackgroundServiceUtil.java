/*
 * Binds the foreground process to the background service over a binder and keeps the resulting
 * interface in one static field that every forwarding method reads. bindToService requests the
 * binding, starts the service, and launches a watchdog thread that reports if the service or its
 * process is missing after five seconds. When the connection arrives, BackgroundServiceConnection
 * stores the interface, wakes threads waiting on sBindLocker and, if the app is in the foreground,
 * exchanges preferences, callbacks, environment variables and broadcast relays in both directions.
 * Each forwarding method first calls checkServiceBinded, which may start a rebind, and returns a
 * fixed default when unbound or when the remote call fails. unbindFromService sets the exit flag,
 * which stops later rebinds, so exit-time calls must come before it.
 */
package com.zaltatro.framework.service.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.ParamsWrapper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.receiver.BroadcastDispatcher;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.receiver.RemoteBroadcastReceiver;
import com.zaltatro.common.callback.CallbackDispatcher;
import com.zaltatro.common.callback.RemoteCallback;
import com.zaltatro.common.environment.GlobalVariableManager;
import com.zaltatro.common.environment.LocalVariableStore;
import com.zaltatro.common.environment.RemoteVariables;
import com.zaltatro.common.filemanager.DownloadCallback;
import com.zaltatro.common.module.mediatransfer.entity.PcMusic;
import com.zaltatro.common.module.ringtone.model.PackRingtone;
import com.zaltatro.common.notification.KGNotification;
import com.zaltatro.common.player.PlayControl;
import com.zaltatro.common.preferences.provider.IPreference;
import com.zaltatro.common.preferences.provider.PreferenceCache;
import com.zaltatro.common.service.CommonServiceCallback;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.trace2.TraceEvent;
import com.zaltatro.common.statistics.upload.ExceptionData;
import com.zaltatro.common.statistics.upload.ExceptionHandler;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.ComponentUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.download.DownloadFile;
import com.zaltatro.framework.service.IKugouBackgroundService;
import com.zaltatro.framework.service.KGContentProviderOperation;
import com.zaltatro.framework.service.KugouBackgroundService;
import com.zaltatro.framework.statistics.kpi.entity.SearchValidity;
import com.zaltatro.framework.statistics.report.SendPolicy;
import com.zaltatro.framework.statistics.report.StatsEventIds;
import com.zaltatro.framework.statistics.report.StatsHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BackgroundServiceUtil {
    /**
     * Interface to the bound service, or null while unbound, before the first connection, or after
     * a disconnect or unbind. It is volatile so that a value set on the binder callback thread is
     * seen by callers on any thread.
     */
    protected static volatile IKugouBackgroundService mService = null;

    /**
     * One connection object is reused by every bind while it exists. It is created lazily in
     * bindToService and cleared in unbindFromService, so the next bind gets a fresh one.
     */
    private static BackgroundServiceConnection sConn = null;

    /**
     * Monitor that onServiceConnected notifies with notifyAll after setting mService, so a thread
     * waiting on it sees a non-null interface when it wakes.
     */
    public static Object sBindLocker = new Object();

    /**
     * Zero-length array used only as a monitor, so bind and unbind never run at the same time.
     */
    private static byte[] serviceLock = new byte[0];

    /**
     * Result of the last bind request, cleared if startService throws. Together with
     * sHasBindedOnce it tells checkServiceBinded whether a first bind is still pending.
     */
    private static boolean contextBindSuccess = false;
    /**
     * Set to true on the first connection and never reset in this class. After a later disconnect
     * it lets checkServiceBinded rebind.
     */
    private static boolean sHasBindedOnce = false;

    /**
     * Returns true at once if already bound. Otherwise it requests the binding and also starts the
     * service so that it runs on its own. The result only says whether the request was accepted:
     * the interface arrives later through onServiceConnected, so mService can still be null right
     * after a true return.
     */
    public static boolean bindToService(final Context context) {
        synchronized (serviceLock) {
            if (mService != null) {
                return true;
            }
            DebugLog.logDebug("exit","background service bindToService");
            if (sConn == null) {
                sConn = new BackgroundServiceConnection();
            }
            contextBindSuccess = ComponentUtils.bindServiceByClass(context,
                    KugouBackgroundService.class, sConn, 0);
            // A failure to start the service counts as a failed bind. That makes
            // checkServiceBinded allowed to try again later instead of waiting for a connection
            // that may never come.
            try {
                context.startService(new Intent(context,
                        KugouBackgroundService.class));
            } catch (Exception e) {
                e.printStackTrace();
                contextBindSuccess = false;
            }
            // One watchdog thread per bind attempt that gets this far. It sleeps on its own thread
            // so the caller, who holds serviceLock, is not held for the five seconds.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                        boolean serviceRunning = isServiceRunning(context,
                                KugouBackgroundService.class.getName());
                        boolean processRunning = isProcessRunning(context,
                                "com.zaltatro.android.support");
                        // A report is sent if either check fails. For example, with the process
                        // alive but the service gone, the JSON carries processisrun true and
                        // serviceisrun false, together with device model, OS release and app
                        // version.
                        if (!processRunning || !serviceRunning) {
                            Log.e("exit","等待5s后,检测到后台进程或服务不存在,发送异常统计");
                            JSONObject js = new JSONObject();
                            js.put("model", android.os.Build.MODEL);
                            js.put("sdkversion", android.os.Build.VERSION.RELEASE);
                            js.put("version", AppInfoUtils.getAppVersion(context));
                            js.put("processisrun", processRunning);
                            js.put("serviceisrun", serviceRunning);
                            // The report is built with a fixed code and event id and sent
                            // asynchronously, so the watchdog thread ends right after queuing it.
                            ExceptionData e = new ExceptionData(112,
                                    StatsEventIds.eidLyricUpload);
                            e.setContent(js.toString());
                            StatisticsSender.sendAsync(new SendPolicy(context, e));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // Returned while still holding serviceLock, before any connection callback has run.
            return contextBindSuccess;
        }
    }

    /**
     * Scans the running-service list for an entry whose class name equals className exactly.
     * Integer.MAX_VALUE asks for every entry, so a match is not cut off by a list limit.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager =
                (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);
        // An empty list gives false at once, which is the same result the loop would give.
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // Stops at the first match. Two services of the same class still only give true.
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 判断进程是否运行
     */
    public static boolean isProcessRunning(Context mContext, String processName) {
        // Matches processName exactly against each running process. A process with a suffix such
        // as ":remote" would not match a name given without the suffix.
        boolean isRunning = false;
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList1
                = mActivityManager.getRunningAppProcesses();
        // An empty process list means false without entering the loop.
        if (!(appList1.size() > 0)) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo running : appList1) {
            if (running.processName.equals(processName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Tears down the binding and blocks any automatic rebind. When sConn is already null, only the
     * exit flag changes.
     */
    public static void unbindFromService(Context context) {
        synchronized (serviceLock) {
            // Set before unbinding so that a checkServiceBinded on another thread, seeing mService
            // become null, does not bind again.
            setExited(true);
            if (sConn != null) {
                DebugLog.logInfo("fortest::unbindBackgroudnService", "unbind fore process " + KGCommonApplication.isForeground());
                try {
                    // Any exception from unbindService, such as the connection not being
                    // registered, is swallowed so the fields below are still cleared.
                    context.unbindService(sConn);
                } catch (Exception e) {
                }
                // Cleared here because Android calls onServiceDisconnected only when the service's
                // process goes away, not on a deliberate unbind.
                mService = null;
                sConn = null;
            }
        }
    }

    /**
     * Returns true only when the interface is present. When it is absent it may start a rebind,
     * which finishes asynchronously, so the current call still gets false and the caller's
     * operation is dropped.
     */
    protected static boolean checkServiceBinded() {
        boolean retVal = mService != null;
        if (retVal == false) {
            boolean tryRebind = true;
            // The rebind is skipped after exit, and while a first bind was accepted but has not
            // connected yet. For example, just after startup contextBindSuccess is true and
            // sHasBindedOnce is false, so nothing happens and only a log line is written. After a
            // later disconnect sHasBindedOnce is true, so a rebind is made.
            if (isExited() || (contextBindSuccess == true && sHasBindedOnce == false)) {
                tryRebind = false;
            }
            if (tryRebind) {
                bindToService(KGCommonApplication.getAppContext());
            } else {
                DebugLog.logErrorAll("exit:BackgroundServiceUtil","checkServiceBinded failed contextBindSuccess " + contextBindSuccess +
                        " sHasBindedOnce " + sHasBindedOnce + ", isExited" + isExited());
            }
            // Stays false even when a rebind was just started, because the connection cannot have
            // arrived yet.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Receives the connection callbacks and wires the foreground process and the service together.
     */
    private static class BackgroundServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            // asInterface gives the local object when the service runs in the same process and a
            // proxy otherwise. Callers use either one through the same interface.
            mService = IKugouBackgroundService.Stub.asInterface(obj);
            // The notify comes after mService is assigned, so woken threads never see null from
            // this connection.
            synchronized (sBindLocker) {
                sBindLocker.notifyAll();
            }
            sHasBindedOnce = true;
            // The exchange runs only when the app is in the foreground. Order: take the service's
            // preferences and hand over the foreground ones, then download listeners, then
            // environment variables, then the broadcast relay and common callback. An exception at
            // any step skips the remaining steps, but the broadcast below is still sent.
            if (KGCommonApplication.isForeground() == true) {
                try {
                    IPreference preferenceBack = mService.getPreferences();
                    PreferenceCache.setBackPref(preferenceBack);
                    IPreference preferenceForce = KGCommonApplication.getPreferenceProvider();
                    mService.setForePreference(preferenceForce);
                    DebugLog.logInfo("exit:BackgroundServiceUtil",
                            "preferenceBack: " + preferenceBack
                                    + "; preferenceForce: " + preferenceForce);

                    // The service's download listener goes to the local dispatcher, and the
                    // statistics center is registered with the service, so download events flow
                    // both ways.
                    CallbackDispatcher.setBackground(mService.getDownloadListener());
                    RemoteCallback callbackFore = KGCommonApplication.getStatisticsCenter();
                    mService.registerDownloadListener(callbackFore);
                    // Remote variables are installed locally before a fresh local store is given
                    // to the service.
                    RemoteVariables variable = mService.getEnvironment();
                    GlobalVariableManager.getInstance().setRemoteVariables(variable);
                    mService.setEnvironment(new LocalVariableStore());

                    mService.setBroadcastRelay(new RemoteBroadcastReceiver());
                    // The service gets a receiver for relayed broadcasts, and the local dispatcher
                    // relays through the service's listener.
                    BroadcastDispatcher.getInstance().setRelay(mService.getListener());
                    mService.setCommonCallback(new CommonServiceCallback());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sent on every connection, whether or not the exchange succeeded and also when not in
            // the foreground. Receivers can use it as the signal that the forwarding methods work.
            Intent intent = new Intent("com.zaltatro.android.action.background_service_connected");
            BroadcastHelper.sendBroadcast2(intent);
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            // Only clears the interface. Because sHasBindedOnce is already true, the next
            // checkServiceBinded rebinds unless the app has exited.
            mService = null;
        }
    }

    /**
     * Set by unbindFromService to stop rebinding. Calling setExited(false) lets checkServiceBinded
     * rebind again.
     */
    private static boolean isExited = false;

    public static boolean isExited() {
        return isExited;
    }

    public static void setExited(boolean flag) {
        isExited = flag;
    }

    /**
     * True only while an interface is held. Unlike checkServiceBinded, it never starts a bind.
     */
    public static boolean isInitialized() {
        return mService != null;
    }

    /**
     * Statistics go through CommonServiceUtil, not through mService, so these three work without
     * this binding. They differ only in which CommonServiceUtil method is used.
     */
    public static void trace(TraceEvent task) {
        CommonServiceUtil.postponeStatisticsTask(task);
    }

    public static void normalTrace(TraceEvent task) {
        CommonServiceUtil.dispatchStatisticsTask(task);
    }

    public static void instantTrace(TraceEvent task, Context context) {
        CommonServiceUtil.sendStatisticsTask(task, context);
    }

    /**
     * Copies mService into a local so that a disconnect nulling the field between the check and
     * the call cannot cause a null dereference. findSongPoolId and isOnline do the same.
     */
    public static void tracePlayNow(String filePath) {
        if (checkServiceBinded() == true) {
            try {
                IKugouBackgroundService service = mService;
                if (service != null) {
                    service.addPendingKey(filePath);
                }
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static boolean isPickedUp() {
        return CommonServiceUtil.isStatisticsEnabled();
    }

    public static void download(String hash, String quality, DownloadCallback callback) {

    }

    public static void download(String fileName, String filePath, int type, DownloadCallback callback) {

    }

    public static void clearMusicPlayWaittingQueue() {

    }

    public static boolean download(ParamsWrapper wrapper, DownloadCallback callback) {
        return false;
    }

    public static boolean addToWaittingQueue(ParamsWrapper wrapper) {
        return false;
    }

    public static boolean addDBExistToWaittingQueue(ParamsWrapper wrapper) {
        return false;
    }

    public static int clearWaittingQueue(int downloadType) {
        return 0;
    }

    public static void stopDownload(String fileKey) {

    }

    public static void modifyOfflineCounter() {

    }

    public static void removeFromWaittingQueue(String fileKey) {

    }

    public static void removeDownloadSongs(List<KGSong> list, int songQuality,
                                           long playlistId) {

    }

    public static void removeDownloadMusics(List<? extends KGMusic> list,
                                            int songQuality, long playlistId) {

    }

    public static void removeDownloadWithState(String fileKey) {

    }

    public static boolean isDownloading(String fileKey) {
        return false;
    }

    public static String[] getDownloadingKeysByClassId(int classId) {
        return null;
    }

    public static String[] getWattingKeysByClassId(int classId) {
        return null;
    }

    public static int getDownloadingCount() {
        return 0;
    }

    public static ParamsWrapper getWaittingQueue(String fileKey) {
        return null;
    }

    public static boolean isInWaittingQueue(String key) {
        return false;
    }

    public static DownloadFile getDownloadFile(String key) {
        return null;
    }

    public static DownloadFile getDownloadFileRightKey(String key) {
        return null;
    }

    public static int startNextDownload(DownloadCallback callback, int playListId) {
        return 0;
    }

    public static void registerCallback(DownloadCallback callback) {
    }

    public static void removeCallback(DownloadCallback callback) {

    }

    public static void invokeCallback(DownloadFile file, int bitrate, int scene) {

    }

    public static int getProgress(String fileKey) {
        return 0;
    }

    public static void createTask(ParamsWrapper wrapper) {

    }

    /**
     * The forwarders from here on share one shape: check the binding, make one remote call, log a
     * RemoteException through StatsHolder, and fall back to a default. Here that means a resumeAll
     * call that is simply skipped when unbound.
     */
    public static void updateConfig() {
        if (checkServiceBinded() == true) {
            try {
                mService.resumeAll();
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void updateArtist() {
        if (checkServiceBinded()) {
            try {
                mService.updateLibrary();
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void setIsBuffer(boolean isBuffer) {
        if (checkServiceBinded()) {
            try {
                mService.setBuffering(isBuffer);
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    /**
     * Reports not buffering when unbound or when the call fails.
     */
    public static boolean isBuffer() {
        if (checkServiceBinded() == true) {
            try {
                return mService.isBuffering();
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return false;
    }

    /**
     * Returns -1 when unbound, when the interface vanished after the check, or when the remote
     * call fails. Callers can treat -1 as not found.
     */
    public static long findSongPoolId(String hash, String extName, int quality) {
        if (checkServiceBinded() == true) {
            try {
                IKugouBackgroundService service = mService;
                if (service != null) {
                    return service.findSongPoolId(hash, extName, quality);
                }
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return -1;
    }

    /**
     * Operations are stored under key. The ids for the same authority and key are read back
     * through applyBatch.
     */
    public static void storeContentProviderOperation(List<KGContentProviderOperation> operations, String key) {
        if (checkServiceBinded()) {
            try {
                mService.applyOperations(operations, key);
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Unbound or failed gives an empty array, not null, so callers can iterate without a null
     * check.
     */
    public static long[] applyBatch(String authority, String key) {
        if (checkServiceBinded()) {
            try {
                return mService.getTaskIds(authority, key);
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
                e.printStackTrace();
            }
        }
        return new long[0];
    }

    public static void writeCanUseNetService(boolean canUse) {
        if (checkServiceBinded()) {
            try {
                mService.saveCheckFlag(canUse);
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Defaults to false, so when the service is unreachable the network service counts as not
     * usable.
     */
    public static boolean canUseNetService() {
        if (checkServiceBinded()) {
            try {
                return mService.readCheckFlag();
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Meant for the exit sequence. It and doAfterExit do nothing once unbindFromService has run,
     * because mService is null and rebinding is blocked, so they must be called before unbinding.
     */
    public static void saveOnExit() {
        if (checkServiceBinded()) {
            try {
                mService.saveAndResetDownloads();
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
                e.printStackTrace();
            }
        }
    }

    public static void doAfterExit() {
        if (checkServiceBinded()) {
            try {
                mService.exitDownloads();
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
                e.printStackTrace();
            }
        }
    }

    public static boolean isTransferingSong() {
        if (checkServiceBinded()) {
            try {
                return mService.isConnected();
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return false;
    }

    /**
     * True only when startTransfer returned without a RemoteException. False covers both unbound
     * and failed.
     */
    public static boolean transferViaUSB() {
        if (checkServiceBinded()) {
            try {
                mService.startTransfer();
                return true;
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return false;
    }

    public static void transferViaWireless(String addr, int transferFlag) {
        if (checkServiceBinded()) {
            try {
                mService.registerDevice(addr, transferFlag);
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void disConnectAllTransferThread(boolean flag) {
        if (checkServiceBinded()) {
            try {
                mService.setConnected(flag);
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void showProgressNotification(int flag, boolean flagType) {
        if (checkServiceBinded()                ) {
            try {
                mService.setPlayState(flag, flagType);
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static PcMusic[] getTransferingSongList() {
        if (checkServiceBinded()) {
            try {
                return mService.getMusicList();
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return null;
    }

    /**
     * Transfer queries default to 0, an empty string or null when unbound or failed. The local
     * starts at that default and keeps it if the call throws.
     */
    public static int getAllTransferProgress() {
        int count = 0;
        if (checkServiceBinded()) {
            try {
                count = mService.getProgress();
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return count;
    }

    public static int getTransferState() {
        int state = 0;
        if (checkServiceBinded()) {
            try {
                state = mService.getSyncStatus();
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return state;
    }

    public static String getTransferType() {
        String flag = "";
        if (checkServiceBinded()                ) {
            try {
                flag = mService.getDeviceId();
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return flag;
    }

    public static String getPCName() {
        String name = "";
        if (checkServiceBinded()                ) {
            try {
                name = mService.getDeviceName();
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return name;
    }

    public static int getTransferSuccessCount() {
        int state = 0;
        if (checkServiceBinded()) {
            try {
                state = mService.getTransferCount();
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return state;
    }

    public static int getTransferReceiverCount() {
        int state = 0;
        if (checkServiceBinded()) {
            try {
                state = mService.getTotalCount();
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return state;
    }

    /**
     * Boxed so that null means never set. The first getElapseTimePoint records the current time:
     * unset, a first call at time T returns T and so does every later call, until
     * setElapseTimePoint replaces it.
     */
    private static Long mElapseTimePoint;

    public static long getElapseTimePoint() {
        if (mElapseTimePoint == null) {
            mElapseTimePoint = System.currentTimeMillis();
        }
        return mElapseTimePoint;
    }

    public static void setElapseTimePoint(long time) {
        mElapseTimePoint = time;
    }

    /**
     * The visibility, play status, fragment, focus and click values below live only in this
     * process's static fields and are not sent to the service.
     */
    private static boolean mVisibility;

    public static boolean getAppVisibility() {
        return mVisibility;
    }

    public static void setAppVisibility(boolean visibility) {
        mVisibility = visibility;
    }

    private static boolean mPlayStatus;

    public static boolean getPlayStatus() {
        return mPlayStatus;
    }

    public static void setPlayStatus(boolean playStatus) {
        mPlayStatus = playStatus;
    }

    private static boolean mIsPlayFragmentVisible;

    public static boolean getIsPlayFragmentVisible() {
        return mIsPlayFragmentVisible;
    }

    public static void setIsPlayFragmentVisible(boolean isPlayFragmentVisible) {
        mIsPlayFragmentVisible = isPlayFragmentVisible;
    }

    private static int mFocusType;

    public static int getFocusType() {
        return mFocusType;
    }

    public static void setFocusType(int mFocusType) {
        BackgroundServiceUtil.mFocusType = mFocusType;
    }

    private static int mNextClick;

    public static int getNextClick() {
        return mNextClick;
    }

    public static void setNextClick(int mNextClick) {
        BackgroundServiceUtil.mNextClick = mNextClick;
    }

    /**
     * Never returns null on the unbound or failed paths: both give a new empty list. A
     * RemoteException here is only printed, not logged to StatsHolder.
     */
    public static List<PackRingtone> getHistoryList() {
        List<PackRingtone> list;
        if (checkServiceBinded()) {
            try {
                list = mService.getRingtoneList();
            } catch (RemoteException e) {
                e.printStackTrace();
                list = new ArrayList<>();
            }
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Like initPCtransferManager, a failure here is only printed and not recorded in statistics.
     */
    public static void sendSelfDescribeMsg() {
        if (checkServiceBinded()) {
            try {
                mService.refresh();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void initPCtransferManager() {
        if (checkServiceBinded()) {
            try {
                mService.reloadTransfer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * From here the forwarders catch any Exception, not just RemoteException. That also covers a
     * null interface after a disconnect between the check and the call, which is logged instead of
     * thrown.
     */
    public static void startLbsLocationTraceTask() {
        if (checkServiceBinded()) {
            try {
                mService.startLocationTimer();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void initNewAddKGSongIdArray() {
        if (checkServiceBinded()) {
            try {
                mService.loadNewAddSongIds();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void saveNewAddKGSongIdArrayWhenExit() {
        if (checkServiceBinded()) {
            try {
                mService.saveNewAddSongIds();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void setShowDialog() {
        if (checkServiceBinded()) {
            try {
                mService.resetDialogShown();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static boolean isShowDialog() {
        if (checkServiceBinded()) {
            try {
                return mService.isDialogShown();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return false;
    }

    public static void setBackground(boolean flag) {
        if (checkServiceBinded()) {
            try {
                mService.setBackground(flag);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void refreshNetMode() {
        if (checkServiceBinded()) {
            try {
                mService.setOffline();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    /**
     * Returns an empty string, not null, when unbound or failed.
     */
    public static String getEasyTraceSessionID() {
        if (checkServiceBinded()) {
            try {
                return mService.getDeviceIdentifier();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return "";
    }

    public static void setSearchValidity(SearchValidity searchValidity) {
        if (checkServiceBinded()) {
            try {
                mService.setSearchValidity(searchValidity);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    /**
     * Null means either no value or no service. Callers cannot tell the two apart.
     */
    public static SearchValidity getSearchValidity() {
        if (checkServiceBinded()) {
            try {
                return mService.getSearchValidity();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return null;
    }

    public static boolean isNewAddKGSongIdArrayContain(long songid) {
        boolean isExist = false;
        if (checkServiceBinded()) {
            try {
                isExist = mService.containsSongId(songid);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return isExist;
    }

    public static void addToNewAddKGSongIdArray(long songid) {
        if (checkServiceBinded()) {
            try {
                mService.addSongId(songid);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void removeNewAddKGSongId(long songid) {
        if (checkServiceBinded()) {
            try {
                mService.removeSongId(songid);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void clearNewAddKGSongIdArray() {
        if (checkServiceBinded()) {
            try {
                mService.clearSongIds();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    /**
     * Defaults to true, in line with getNewAddKGSongIdArraySize defaulting to 0, so an unreachable
     * service looks like an empty set.
     */
    public static boolean isNewAddKGSongIdArrayEmpty() {
        boolean isEmpty = true;
        if (checkServiceBinded()) {
            try {
                isEmpty = mService.isSongIdSetEmpty();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return isEmpty;
    }

    public static int getNewAddKGSongIdArraySize() {
        int size = 0;
        if (checkServiceBinded()) {
            try {
                size = mService.getSongIdCount();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return size;
    }

    /**
     * Null when unbound or failed. Otherwise it is whatever array the service returns.
     */
    public static KGSong[] getChannelSongsHistory() {
        if (checkServiceBinded()) {
            try {
                return mService.getPlayingSongs();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return null;
    }

    public static void setChannelSongsHistory(KGSong[] songs) {
        if (checkServiceBinded()) {
            try {
                mService.setPlaylist(songs);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    /**
     * Returns 0 when unbound or failed, the same value a service might return for its own setting.
     */
    public static int getMusicAlarmToDoAfterTiming() {
        if (checkServiceBinded()) {
            try {
                return mService.getToDoAfterTiming();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return 0;
    }

    public static void setMusicAlarmToDoAfterTiming(int flag) {
        if (checkServiceBinded()) {
            try {
                mService.setToDoAfterTiming(flag);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    /**
     * Defaults to true, unlike most boolean getters here, so an unreachable service reads as
     * stop-after-played.
     */
    public static boolean isStopAfterPlayed() {
        if (checkServiceBinded()) {
            try {
                return mService.isStopAfterPlayed();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return true;
    }

    public static void setStopAfterPlayed(boolean flag) {
        if (checkServiceBinded()) {
            try {
                mService.setStopAfterPlayed(flag);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static void changeSongBeforeTimedFromUser(boolean flag) {
        if (checkServiceBinded()) {
            try {
                mService.setSignFlag(flag);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    /**
     * The remaining time, and the original remaining time below, read as 0 when unbound or failed,
     * which looks the same as an expired or unset alarm.
     */
    public static long getMusicAlarmMilliLeft() {
        if (checkServiceBinded()) {
            try {
                return mService.getRemainTime();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return 0;
    }

    public static long getRelMusicAlarmMilliLeft() {
        if (checkServiceBinded()) {
            try {
                return mService.getOriginalRemainTime();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return 0;
    }

    /**
     * Passes the duration to startMusicAlarm, so setting a value starts the alarm in the service.
     */
    public static void setMusicAlarmMilliLeft(long time) {
        if (checkServiceBinded()) {
            try {
                mService.startMusicAlarm(time);
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
    }

    public static boolean isTimerRunning() {
        if (checkServiceBinded()) {
            try {
                return mService.isAlarmTimerRunning();
            } catch (Exception e) {
                StatsHolder.getInstance().logException(e);
            }
        }
        return false;
    }

    /**
     * The player-owner, notification, plugin and user-info forwarders report RemoteException
     * through ExceptionHandler instead of StatsHolder.
     */
    public static void PlayerOwner_pushOwner(int owner) {
        if (checkServiceBinded()) {
            try {
                mService.pushOwner(owner);
            } catch (RemoteException e) {
                ExceptionHandler.getInstance().report(e);
            }
        }
    }

    public static void PlayerOwner_removeOwner(int owner) {
        if (checkServiceBinded()) {
            try {
                mService.removeOwner(owner);
            } catch (RemoteException e) {
                ExceptionHandler.getInstance().report(e);
            }
        }
    }

    /**
     * Identifies the caller to the service by playControl.hashCode(), so playControl must be
     * non-null. Two controls with the same hash code look the same to the service.
     */
    public static void playControl_askOtherStop(PlayControl playControl) {
        if (checkServiceBinded()) {
            try {
                mService.notifyMembers(playControl.hashCode());
            } catch (RemoteException e) {
                ExceptionHandler.getInstance().report(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when unbound or failed, which callers may not be able to tell apart from a real
     * owner id 0.
     */
    public static int PlayerOwner_getCurrentOwner() {
        if (checkServiceBinded()) {
            try {
                return mService.getCurrentOwner();
            } catch (RemoteException e) {
                ExceptionHandler.getInstance().report(e);
            }
        }
        return 0;
    }

    public static KGNotification getKGNotification() {
        if (checkServiceBinded()) {
            try {
                return mService.getNotification();
            } catch (RemoteException e) {
                ExceptionHandler.getInstance().report(e);
            }
        }
        return null;
    }

    /**
     * False means the service is unbound, the remote call failed, or the service reported that
     * loading failed.
     */
    public static boolean loadDex(String pluginName, String jarName, boolean useJarDexOpt) {
        if (checkServiceBinded()) {
            try {
                return mService.loadPlugin(pluginName, jarName, useJarDexOpt);
            } catch (RemoteException e) {
                ExceptionHandler.getInstance().report(e);
            }
        }
        return false;
    }

    public static boolean findClass(String PlugClass) {
        if (checkServiceBinded()) {
            try {
                return mService.isClassAvailable(PlugClass);
            } catch (RemoteException e) {
                ExceptionHandler.getInstance().report(e);
            }
        }
        return false;
    }

    public static void onUserInfoChange(int mMid, int mVipType, String mToken) {
        if (checkServiceBinded()) {
            try {
                mService.setUserInfo(mMid, mVipType, mToken);
            } catch (RemoteException e) {
                ExceptionHandler.getInstance().report(e);
            }
        }
    }

    /**
     * Before the application is initialized it answers from the local offline-mode setting and
     * does not touch the binding, so no bind is started this early. After that it prefers the
     * service's answer and falls back to the local setting. For example, unbound with offline mode
     * off gives true.
     */
    public static boolean isOnline() {
        if (KGCommonApplication.initialized == false) {
            return NetworkUtils.isOfflineMode(KGCommonApplication.getAppContext()) == false;
        }
        if (checkServiceBinded() == true) {
            try {
                IKugouBackgroundService service = mService;
                if (service != null) {
                    return service.isNetworkAvailable();
                }
            } catch (RemoteException e) {
                StatsHolder.getInstance().logException(e);
                e.printStackTrace();
            }
        }
        // Reached when unbound, when the interface vanished after the check, or after a
        // RemoteException.
        return NetworkUtils.isOfflineMode(KGCommonApplication.getAppContext()) == false;
    }

    /**
     * Asks the service to create a crash, passing isNdk through. Failures are only printed.
     */
    public static void mkCrash(boolean isNdk) {
        if (checkServiceBinded()) {
            try {
                mService.createCrash(isNdk);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}

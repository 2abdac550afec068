/*
 * Application base class that works out which app process it is running in, records startup data,
 * installs MultiDex and, for known processes, hands setup to an AppDelegate. attachBaseContext
 * sets the static context, process type and start flag and creates the delegate; onCreate then
 * calls its onAppCreate. The static helpers for toasts, preferences, statistics and exit forward
 * to that delegate, which stays null in an unknown process. getAppStartTime picks the APM start
 * time from the recorded timestamps.
 */
package com.zaltatro.common.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.callback.CallbackDispatcher.CallbackImpl;
import com.zaltatro.common.dex.DexLoadReporter;
import com.zaltatro.common.dex.DexStorageUtil;
import com.zaltatro.common.preferences.provider.IPreference;

import java.util.Iterator;
import java.util.List;

public class KGCommonApplication extends Application {

    /**
     * Starts true and is set true again by initMultiDex; AppDelegate.onAppCreate stops early when
     * it is false.
     */
    public static boolean initialized = true;
    protected static Context appContext;
    private static Thread mainThread;
    private static AppDelegate delegate;

    /**
     * Holds the available system size in KB from DexStorageUtil, read during attachBaseContext; it
     * is not a time.
     */
    public static long bootTime;
    /**
     * elapsedRealtime taken at the start of attachBaseContext; both the MultiDex cost log and the
     * onCreate duration log measure from it.
     */
    public static long startTime;
    public static long foregroundStartTime;
    // 前两者都取不到时使用的启动时间
    public static long fallbackStartTime;

    public static boolean startupFlag = false;
    public static DexLoadReporter multiDexLoader;
    /**
     * -1 means unknown. 0 is support, 1 the main package, 2 h5plug, 3 share, 4 message and 5
     * shiqu, matched by process name.
     */
    private static int processType = -1;
    public static boolean exitFlag = false;
    public static String processName;

    public static int startedByProcessFlag;//1:顶层Activity属于本应用，2:获取异常，3:其他

    public KGCommonApplication() {
        super();
    }

    private final boolean VZ_ENABLED = true;
    private final String VZ_PACKAGE_NAME = "com.zaltatro.android";
    private final String SHIQU_PACKAGE_NAME = "com.zaltatro.shiqu";
    private final String SUPPORT_PACKAGE_NAME = "com.zaltatro.android.support";
    private final String H5PLUG_PACKAGE_NAME = "com.zaltatro.android.h5plug";
    private final String SHARE_PACKAGE_NAME = "com.zaltatro.android:share";
    private final String MESSAGE_PACKAGE_NAME = "com.zaltatro.android.message";


    /**
     * Override this method to attach your custom context to the base context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        startTime = SystemClock.elapsedRealtime();
        Log.i("vz-KGCommonApplication", "attachBaseContext mStartTime:" + startTime);
        super.attachBaseContext(base);
        appContext = this;
        mainThread = Thread.currentThread();
        bootTime = DexStorageUtil.getAvailableSystemSizeKb();
        // Must run before the isKnownProcess check at the end, otherwise processType stays -1 and
        // no delegate is created.
        initProcessType();
        // Set before delegate.attach, because attach calls getAppStartTime, which reads this flag.
        startedByProcessFlag = checkTopActivityPackage();
        Log.e("vz-KGCommonApplication", "attachBaseContext flagStartForeProcessByWho:" + startedByProcessFlag);
        Log.e("MultiDex", "start load all Dex");
        // MultiDex is installed before the delegate is created, so classes in secondary dex files
        // can be loaded by its setup.
        initMultiDex();
        Log.e("MultiDex", "end load all Dex cost time " + (SystemClock.elapsedRealtime() - startTime));
        //如果是已知进程 那么创建AppDelegate
        if (isKnownProcess()) {
            delegate = new AppDelegate();
            delegate.attach(this);
        }

    }


    /**
     * Compares the full process name with each constant; share matches only
     * "com.zaltatro.android:share". An unlisted name, or "" when the lookup fails, gives -1.
     */
    private void initProcessType() {

        processName = getCurrentProcessName();
        if (VZ_PACKAGE_NAME.equals(processName)) {
            processType = 1;
        } else if (SUPPORT_PACKAGE_NAME.equals(processName)) {
            processType = 0;
        } else if (H5PLUG_PACKAGE_NAME.equals(processName)) {
            processType = 2;
        } else if (SHARE_PACKAGE_NAME.equals(processName)) {
            processType = 3;
        } else if (MESSAGE_PACKAGE_NAME.equals(processName)) {
            processType = 4;
        } else if (SHIQU_PACKAGE_NAME.equals(processName)) {
            processType = 5;
        } else {
            processType = -1;
        }
        Log.i("KGCommonApplication", "initProcessType " + processName);


    }

    private void initMultiDex() {
        android.support.multidex.MultiDex.install(this);
        multiDexLoader = new DexLoadReporter();
        multiDexLoader.dexOptimized = true;
        initialized = true;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        //只有已知进程才进行初始化
        if (isKnownProcess()) {
            delegate.onAppCreate();
        }
    }


    public static boolean isInitialized() {
        return initialized;
    }


    public static void sendDebugEvent(Object evtObj) {
        delegate.sendDebugEvent(evtObj);
    }


    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Thread getMainThread() {
        return mainThread;
    }

    /**
     * Accepts 0 to 99, and only 0 to 5 are ever assigned, so this is true just for the listed
     * processes.
     */
    public static boolean isKnownProcess() {
        Log.i("exit", "processType: " + processType + " MAX_KUGOU_PROCESS_TYPE : 100");
        return processType >= 0 && processType < 100;
    }

    /**
     * @return 是否是support进程
     */
    public static boolean isSupportProcess() {
        return processType == 0;
    }

    /**
     * @return 是否是前台进程
     */
    public static boolean isForeground() {
        // Always true, so every foreground-only branch in this class and in AppDelegate runs in
        // every process.
        return true;
    }

    public static boolean isForeProcess() {
        return isForeground();
    }

    /**
     * @return 是否为H5Plug进程
     */
    public static boolean isH5PlugProcess() {
        return processType == 2;
    }


    /**
     * Searches ActivityManager's running processes for this pid; returns "" when the list is null
     * or empty or has no match.
     */
    private String getCurrentProcessName() {

        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)
                getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        if (list != null && list.size() > 0) {
            for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = list.iterator(); iterator.hasNext(); ) {

                ActivityManager.RunningAppProcessInfo appProcessInfo = iterator.next();
                if (appProcessInfo.pid == pid) {
                    return appProcessInfo.processName;
                }
            }
        }
        return "";
    }



    /**
     * Like the other static forwarders, this throws NullPointerException in an unknown process,
     * where delegate was never created.
     */
    public static IPreference getPreferenceProvider() {
        return delegate.getPreferenceProvider();
    }

    public static CallbackImpl getStatisticsCenter() {
        return delegate.getStatisticsProvider();
    }

    public static void sendMessageWithResId(String message, int resId) {
        delegate.sendMessageWithResId(message, resId);
    }

    public static void sendMessage(String message) {
        delegate.sendMessage(message);
    }

    public static void sendStatusMessage(String message) {
        delegate.sendStatusMessage(message);
    }

    public static void showMsg(String message) {
        sendMessage(message);
    }

    public static void showMsg(String message, int resId) {
        sendMessageWithResId(message, resId);
    }

    public static void showToast(String message) {
        sendMessage(message);
    }


    /**
     * Sets AppDelegate's initState back to 0; the next initServices call sets it to 1 again.
     */
    public static void resetInitState() {
        delegate.resetInitState();
    }

    /**
     * 退出应用
     */
    public static void exitApp() {
        delegate.exitApp();
    }

    /**
     * 退出主进程
     *
     * @param exitType 为1时关闭全部
     */
    public static void performExit(Integer exitType) {
        // 1 passes closeAll true to ProcessHelper.exit, and any other non-null value passes false.
        delegate.exitProcess(exitType);
    }


    private static boolean wasStartedFromKugou() {
        return startedByProcessFlag == 1;
    }

    /**
     * Returns 1 when the top task's activity package starts with "com.zaltatro", and 2 on any
     * exception, including an empty task list. Otherwise it returns 3.
     */
    private int checkTopActivityPackage() {
        if (KGCommonApplication.isForeground()) {
            try {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                ActivityManager.RunningTaskInfo task = null;
                task = am.getRunningTasks(1).get(0);
                ComponentName cn = task.topActivity;
                String pkg = cn.getPackageName();
                Log.e("vz-KGCommonApplication", "checkTopAct pkg:" + pkg);
                if (!TextUtils.isEmpty(pkg) && pkg.startsWith("com.zaltatro")) {
                    return 1;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return 2;
            }
        }
        return 3;

    }

    /**
     * The order is startTime when started from a com.zaltatro activity, then foregroundStartTime if
     * positive, then fallbackStartTime, which may be 0.
     */
    public static long getAppStartTime() {
        // When the top activity was in a "com.zaltatro" package (flag 1), startTime wins. With
        // flag 3, foregroundStartTime 0 and fallbackStartTime 0 the result is 0, which makes
        // AppDelegate skip the timeout.
        if (wasStartedFromKugou()) {
            Log.e("vz-KGCommonApplication", "getAppStartTime 1: " + startTime);
            return startTime;
        }

        if (foregroundStartTime > 0) {
            Log.e("vz-KGCommonApplication", "getAppStartTime 2: " + foregroundStartTime);
            return foregroundStartTime;

        }

        Log.e("vz-KGCommonApplication", "getAppStartTime 3: " + fallbackStartTime);
        return fallbackStartTime;
    }
}

/*
 * Per-process helper behind KGCommonApplication: attach runs from attachBaseContext and
 * onAppCreate from onCreate, in that order, and only in known processes. attach builds a
 * main-looper Handler for toasts, sets up debug hooks, schedules the APM start-time timeout and
 * kills a support process by pid. onAppCreate installs crash handling and then sets up the plugin
 * framework, services, constants and skin. The toast and status methods post to the Handler, so
 * any thread can call them once attach has run.
 */
package com.zaltatro.common.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zaltatro.common.app.debug.impl.DebugApplication;
import com.zaltatro.common.app.lifecycle.AppLifecycleListener;
import com.zaltatro.common.apm.ApmSpecialHandler;
import com.zaltatro.common.callback.RemoteCallback;
import com.zaltatro.common.callback.CallbackDispatcher.CallbackImpl;
import com.zaltatro.common.exit.ActivityExitManager;
import com.zaltatro.common.preferences.provider.IPreference;
import com.zaltatro.common.preferences.provider.PreferenceCache;
import com.zaltatro.common.process.ProcessHelper;
import com.zaltatro.common.service.relay.CommonServiceUtil.ServiceStateListener;
import com.zaltatro.common.service.relay.ServiceExitHelper;
import com.zaltatro.common.settings.SettingPrefs;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.framework.statistics.utils.CrashHandler;
import com.zaltatro.common.skinpro.watch.SkinColorCache;
import com.zaltatro.common.toast.CustomIconToast;
import com.zaltatro.common.utils.DebugLog;

import net.jaltador.small.Small;

public class AppDelegate {

    private Handler handler;
    private AppLifecycleListener debugHelper;

    private KGCommonApplication application;

    private IPreference preferenceProvider;

    private CallbackImpl statisticsProvider;


    private Object lock = new Object();
    /**
     * 0 means services are not yet set up; markInitialized and resetInitState write it under lock.
     */
    private Integer initState = 0;

    AppDelegate() {
    }


    void attach(KGCommonApplication application) {
        this.application = application;
        // Bound to the main looper, so handleMessage always runs on the UI thread, where the
        // toasts are shown.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // what 0 carries an icon id in arg1 (-1 hides it), what 1 a plain status text.
                if (msg.what == 0) {
                    CustomIconToast.makeIconToast(KGCommonApplication.getAppContext(), msg.arg1,
                            (String) msg.obj, Toast.LENGTH_SHORT).show();
                } else if (msg.what == 1) {
                    Toast.makeText(KGCommonApplication.getAppContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
            }
        };


        // Debug hooks are created only when DebugLog reports debug enabled. Any failure is printed
        // and ignored so startup continues.
        if (DebugLog.isDebugEnabled()) {
            try {

                debugHelper = new DebugApplication();
                debugHelper.onAppCreate(this.application);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // getAppStartTime can return 0 when no start time was recorded, and then no timeout is
        // scheduled.
        if (KGCommonApplication.getAppStartTime() > 0) {
            ApmSpecialHandler.scheduleTimeout(KGCommonApplication.getAppStartTime());
        }

        try {
            killStaleSupportProcess();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    void sendDebugEvent(Object evtObj) {
        if (DebugLog.isDebugEnabled() && debugHelper != null) {
            debugHelper.onEvent(evtObj);
        }
    }

    /**
     * isForeground always returns true, so this runs in every known process: any pid above 0 that
     * ProcessHelper reports for the support process is killed.
     */
    private void killStaleSupportProcess() {
        if (KGCommonApplication.isForeground()) {
            int backPid = ProcessHelper.getSupportProcessPid(application);
            Log.e("Exit001", "backPid = " + backPid + " when start App");
            if (backPid > 0) {
                Log.e("Exit001", "kill the last time backprocess");
                android.os.Process.killProcess(backPid);
            }
        }
    }

    /**
     * Nothing after the initialized check runs unless KGCommonApplication.initialized is true,
     * which initMultiDex sets during attachBaseContext.
     */
    void onAppCreate() {

        DebugLog.applyDebugFlagsAsync();

        DebugLog.logDebug("fortest::exit", "KGCommonApplication.onCreate begin");


        if (DebugLog.isDebugEnabled() && debugHelper != null) {
            debugHelper.onAppInit(application);
        }

        // 如果Application没有初始化完成就不能进行之后动作
        if (!KGCommonApplication.initialized) {
            return;
        }
        // Made here so its activity callbacks see every activity that the exit later finishes.
        ActivityExitManager.getInstance();
        // Installed before the remaining setup, so crashes in the later steps reach CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        // The pending crash log is sent on its own thread so onCreate is not held up by it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CrashHandler.checkAndSendCrashLog();
            }
        }).start();
        Small.preSetUp(application);
        initServices();
        ServiceExitHelper.bindToMessageService(application);
        if (!isInitDone()) {
            markInitialized();
        }

        // 初始化常量
        AppInitHelper.initConstants();

        // 初始化皮肤
        initSkin();

        // Measured on the elapsedRealtime clock from startTime, which attachBaseContext recorded.
        long end = SystemClock.elapsedRealtime();

        DebugLog.logDebug("exit", "KGCommonApplication.onCreate" + "时长:" + (end - KGCommonApplication.startTime));
    }

    /**
     * Every process gets SkinColorHelper's context; SkinColorCache and SkinManager are then set up
     * according to the process type.
     */
    private void initSkin() {
        AppInitHelper.initSkin(application);
        if (KGCommonApplication.isForeground()) {

            SkinColorCache.getInstance().setContext(application);
            SkinManager.getInstance().init(application);
            SkinManager.getInstance().prepare();

        } else if (KGCommonApplication.isSupportProcess()) {

            SkinColorCache.getInstance().setContext(application);

        } else if (KGCommonApplication.isH5PlugProcess()) {
            SkinColorCache.getInstance().setContext(application);
        }
    }

    private boolean isInitDone() {
        return initState != 0;
    }

    private void markInitialized() {
        synchronized (lock) {
            initState = 1;
            initServices();
        }
    }

    /**
     * Creates new preference and statistics providers on each call, replacing earlier ones. In the
     * support process, statistics sending is sampled from the configured percent after taking its
     * absolute value and capping it at 100: -30 becomes 30, 250 becomes 100.
     */
    void initServices() {

        preferenceProvider = new PreferenceCache.PreferenceSyncStub();
        statisticsProvider = new CallbackImpl();


        if (KGCommonApplication.isSupportProcess()) {
            float percent = AppInitHelper.getStatisticsPercent();
            boolean hit = AppInitHelper.isPercentHit(Math.min(Math.abs(percent), 100));
            AppInitHelper.setStatisticsEnabled(hit);
        }

        initState = 1;
    }

    IPreference getPreferenceProvider() {
        return preferenceProvider;
    }

    CallbackImpl getStatisticsProvider() {
        return statisticsProvider;
    }

    /**
     * Does nothing until attach has created the handler, or when the message is null or empty.
     * resId travels in arg1 to the icon toast.
     */
    void sendMessageWithResId(String message, int resId) {
        if (handler != null && !TextUtils.isEmpty(message)) {
            handler.obtainMessage(0, resId, 0, message).sendToTarget();
        }
    }

    /**
     * -1 tells the icon toast path there is no icon.
     */
    void sendMessage(String message) {
        sendMessageWithResId(message, -1);
    }

    /**
     * Uses what 1, which handleMessage shows as a plain toast without an icon.
     */
    void sendStatusMessage(String message) {
        if (handler != null && !TextUtils.isEmpty(message)) {
            handler.obtainMessage(1, message).sendToTarget();
        }
    }


    void resetInitState() {
        synchronized (lock) {
            initState = 0;
        }
    }

    /**
     * The exit flag is stored in SettingPrefs before exiting, and exitType 0 passes closeAll
     * false.
     */
    void exitApp() {
        DebugLog.logInfoAll("Exit001", "调用KGCommonApplication.exit(), is fore = " + KGCommonApplication.isForeground());
        SettingPrefs.getInstance().setExitApp(true);
        exitProcess(0);

    }

    /**
     * 退出当前进程
     *
     * @param exitType 为1时关闭全部
     */
    void exitProcess(Integer exitType) {

        // Comparing the Integer with 1 unboxes it, so a null exitType throws NullPointerException.
        final boolean closeAll = (exitType == 1);
        ProcessHelper.exit(application, closeAll);
    }


    /**
     * A successful state change posts what 3 to the main-looper handler.
     */
    private final ServiceStateListener serviceListener = new ServiceStateListener() {

        @Override
        public void onServiceStateChanged(boolean succeed) {
            if (succeed) {
                handler.sendEmptyMessage(3);
            }
        }

        @Override
        public void onServiceLost() {
        }
    };


}

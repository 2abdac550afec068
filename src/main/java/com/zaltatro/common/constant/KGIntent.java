/*
 * Holds broadcast action strings. Most are prefixed with the application's package name, which
 * makes them unique to this app. Because they are computed when the class loads,
 * KGCommonApplication.getAppContext() must return a context before the class is first used.
 */
package com.zaltatro.common.constant;

import android.content.Intent;

import com.zaltatro.common.app.KGCommonApplication;

public class KGIntent extends Intent {
    public static final String exitAppWithOutsideEvent = KGCommonApplication.getAppContext().getPackageName() + ".exit_app_with_outside_event";//发起App退出请求
    public static final String exitAppWithSupportEvent = KGCommonApplication.getAppContext().getPackageName() + ".exit_app_with_support_event";
    public static final String sleepModeDialogAction = KGCommonApplication.getAppContext().getPackageName() + ".android.sleep_mode_dialog";// 睡眠模式对话框
    public static final String bpm90ChangedAction = KGCommonApplication.getAppContext().getPackageName() + ".action_runner_bpm_90_changed";
    public static final String closeSleepModeDialogAction = KGCommonApplication.getAppContext().getPackageName() + ".android.close_sleep_mode_dialog";//关闭睡眠模式弹窗
    // The sleep timer's ("music alarm") names for the two dialog actions above.
    public static final String ACTION_MUSIC_ALARM_SHOW_DIALOG = sleepModeDialogAction;
    public static final String ACTION_MUSIC_ALARM_CLOSE_DIALOG = closeSleepModeDialogAction;
    /**
     * Unlike the others, this action has no package prefix and is a non-final static.
     */
    public static String pushLogoutDialogAction = "action_push_logout_dialog";
}

/*
 * Hands song actions over to the installed music app through activities started with one implicit
 * action. Each public entry first checks that the app is installed at a high enough version; if it
 * is not, the entry shows InstallPromptDialog and returns. Otherwise createIntent builds the
 * intent with a numeric dataType naming the action and a fromType. The songs are sent as a Gson
 * JSON array under "shiqu_data", with a single song wrapped in a one-element array. Some entries
 * add extras such as position, playlist id, add type or callback key.
 */
package com.zaltatro.shiqu.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;

/**
 * 唤起识曲App的接口，未安装或版本过低时弹出安装提示
 */
public class ShiquLauncher {
    public static void startSongPage(Activity activity, KGSong song) {
        if (!isShiquAppInstalled()) {
            showInstallDialog(activity);
            return;
        }

        Intent intent = createIntent(5, 0);
        // This puts fromType again with the same 0 that createIntent already set; a later putExtra
        // with the same key replaces the earlier value.
        intent.putExtra("fromType", 0);
        intent.putExtra("shiqu_data", ShiquLauncher.toJson(new KGSong[]{song}));
        activity.startActivity(intent);
    }

    public static void startAddToPlaylist(Activity activity, KGSong song, long addtype, String callBackKey) {
        if (!isShiquAppInstalled()) {
            showInstallDialog(activity);
            return;
        }

        Intent intent = createIntent(2, 0);
        intent.putExtra("shiqu_data", ShiquLauncher.toJson(new KGSong[]{song}));
        intent.putExtra("addtype", addtype);
        intent.putExtra("callbackkey", callBackKey);
        activity.startActivity(intent);
    }

    public static void startDownload(Activity activity, KGSong song) {
        if (!isShiquAppInstalled()) {
            showInstallDialog(activity);
            return;
        }

        Intent intent = createIntent(1, 0);
        intent.putExtra("shiqu_data", ShiquLauncher.toJson(new KGSong[]{song}));
        activity.startActivity(intent);
    }

    public static void addToFavorite(Activity activity, KGSong song) {
        if (!isShiquAppInstalled()) {
            showInstallDialog(activity);
            return;
        }

        Intent intent = createIntent(3, 0);
        intent.putExtra("shiqu_data", ShiquLauncher.toJson(new KGSong[]{song}));
        activity.startActivity(intent);
    }

    public static void startPlayLater(Activity activity, KGSong song) {
        if (!isShiquAppInstalled()) {
            showInstallDialog(activity);
            return;
        }

        Intent intent = createIntent(7, 0);
        intent.putExtra("shiqu_data", ShiquLauncher.toJson(new KGSong[]{song}));
        activity.startActivity(intent);
    }

    public static void openSingerInfo(Activity activity, KGSong song) {
        if (!isShiquAppInstalled()) {
            showInstallDialog(activity);
            return;
        }

        Intent intent = createIntent(4, 0);
        intent.putExtra("shiqu_data", ShiquLauncher.toJson(new KGSong[]{song}));
        activity.startActivity(intent);
    }

    public static void openSongInfo(Activity activity, KGSong song) {
        if (!isShiquAppInstalled()) {
            showInstallDialog(activity);
            return;
        }

        Intent intent = createIntent(8, 0);
        intent.putExtra("shiqu_data", ShiquLauncher.toJson(new KGSong[]{song}));
        activity.startActivity(intent);
    }

    public static void startWithSongList(Activity activity, KGSong[] songs, int position, long playlistid, String source_path) {
        if (!isShiquAppInstalled()) {
            showInstallDialog(activity);
            return;
        }

        Intent intent = createIntent(5, 0);
        intent.putExtra("shiqu_data", ShiquLauncher.toJson(songs));
        intent.putExtra("position", position);
        // This replaces the fromType 0 set by createIntent with 1.
        intent.putExtra("fromType", 1);
        intent.putExtra("playlistid", playlistid);
        intent.putExtra("source_path", source_path);
        activity.startActivity(intent);
    }

    public static void startFromMusic(Activity activity, KGMusic kgMusic, String point) {
        if (!isShiquAppInstalled()) {
            showInstallDialog(activity);
            return;
        }

        // kgMusic must be non-null; it is converted to a KGSong so that the same JSON format is
        // sent.
        KGSong song = kgMusic.toKGSong();
        Intent intent = createIntent(6, 0);
        intent.putExtra("shiqu_data", ShiquLauncher.toJson(new KGSong[]{song}));
        intent.putExtra("source_path", point);
        activity.startActivity(intent);
    }

    /**
     * 判断目标应用是否已安装且版本号不低于8800
     */
    public static boolean isShiquAppInstalled() {
        // versionCode stays 0 if the package lookup fails, and that alone makes the check return
        // false.
        int versionCode = 0;

        try {
            PackageManager pm = KGCommonApplication.getAppContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("com.zaltatro.android", 8192);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Both conditions must hold: AppInfoUtils reports the app as installed, and its version
        // code is at least 8800. For example, version 8799 counts as not installed and triggers
        // the install dialog.
        return (AppInfoUtils.isAppInstalled("com.zaltatro.android") && versionCode >= 8800);
    }

    public static InstallPromptDialog showInstallDialog(Context context) {
        // The context is passed on to the dialog, and a non-Activity context makes the dialog use
        // a system-alert window.
        InstallPromptDialog dialog = new InstallPromptDialog(context);
        dialog.show();
        // The trace is sent after show, so it is skipped if show throws.
        BackgroundServiceUtil.trace(new SourceTask(context, EasyTraceEvents.SHIQU_INSTALL_DIALOG_SHOW));
        return dialog;
    }

    private static Intent createIntent(int dataType, int fromType) {
        Intent intent = new Intent();
        // The intent is implicit, with no target package set, so any activity that declares this
        // action can receive it.
        intent.setAction("com.zaltatro.android.action.invoke_for_shiqu_app");
        intent.putExtra("dataType", dataType);
        intent.putExtra("fromType", fromType);
        return intent;
    }

    public static String toJson(KGSong[] songs) {
        // A null array serializes as the JSON literal null.
        Gson gson = new Gson();
        return gson.toJson(songs);
    }
}

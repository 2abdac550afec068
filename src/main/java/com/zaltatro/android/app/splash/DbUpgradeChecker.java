/*
 * Decides during splash whether a database upgrade screen must run and starts it. If an older
 * database file and the newer one both exist and the saved old version lies in a fixed range, the
 * insert upgrade runs. Otherwise, when the content provider reports it is available, the v6-to-v7
 * upgrade runs. The boolean result tells the caller whether an upgrade activity was launched.
 */
package com.zaltatro.android.app.splash;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.android.app.UpdateDBActivity;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.preferences.PreferenceStore2;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.framework.database.ShiquContentProvider;

import java.io.File;

/**
 * 数据库升级辅助类
 */
public class DbUpgradeChecker {
    /**
     * Action codes that startUpdateDB maps to the "type" extra.
     */
    private static int ACTION_INSERT = 2;// 更新upgrade
    private static int ACTION_V6_TO_V7 = 5; // 升级数据库6;

    public static boolean checkNeedUpdateDB(final Activity activity) {
        boolean needUpdateDb = false;
        File oldFile = new PathFile(activity.getDatabasePath("ShoujiKugouMusic.db").getPath());
        File newDbfile = new PathFile(activity.getDatabasePath("kugou_music_phone.db").getPath());
        // The saved version must be above 5400 and at most 5421: 5410 qualifies, 5400 does not.
        // The provider check runs only when this first test fails.
        if (oldFile.exists() && newDbfile.exists() && UserSettings.getSavedOldVersion() <= 5421 && UserSettings.getSavedOldVersion() > 5400) {
            startUpdateDB(ACTION_INSERT, activity);
            needUpdateDb = true;
        } else if (ShiquContentProvider.isAvailable()) {
            startUpdateDB(ACTION_V6_TO_V7, activity);
            needUpdateDb = true;
        }
        return needUpdateDb;

    }

    /**
     * 启动数据库升级
     *
     * @param action 类型
     */
    public static void startUpdateDB(final int action, final Activity activity) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(activity, UpdateDBActivity.class);
                // Any other action value still starts UpdateDBActivity, just without a "type"
                // extra.
                if (action == ACTION_INSERT) {
                    intent.putExtra("type", "insert");
                } else if (action == ACTION_V6_TO_V7) {
                    intent.putExtra("type", "type_v6tov7");
                    // Cleared when the v6-to-v7 screen is launched, on the UI thread, before any
                    // result comes back.
                    PreferenceStore2.setDbUpgradeFlag(false);
                }
                // Request code 10011; the outcome arrives in the launching activity's
                // onActivityResult.
                activity.startActivityForResult(intent, 10011);
            }
        });

    }

}

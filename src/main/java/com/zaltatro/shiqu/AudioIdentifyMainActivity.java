/*
 * Entry screen for audio identification. onCreate applies the theme and starts a background
 * preload before the platform setup. It then prepares sharing, app info, an update receiver and
 * two delayed checks, and finally adds the identify fragment into main_layout. The inner receiver
 * shares the updater field with the activity: a check-update broadcast lazily builds one updater
 * and asks it to check. Pausing broadcasts a stop-auto-record action, and onDestroy removes the
 * receiver.
 */
package com.zaltatro.shiqu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.utils.MusicUtils;
import com.zaltatro.android.update.KGMiracleUpdator;
import com.zaltatro.common.config.ConfigUpdater;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.shiqu.app.ShiquShareHelper;

public class AudioIdentifyMainActivity extends DelegateActivity {
    private static final String className = AudioIdentifyMainActivity.class.getSimpleName();
    private UpdateReceiver updateReceiver;
    private KGMiracleUpdator updater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView for the window to use it.
        // The preload thread is not awaited, so setup continues while it runs.
        applyThemeAndPreload(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shiqu_container_activity);
        initModules(savedInstanceState);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        NewAudioIdentifyFragment fragment = new NewAudioIdentifyFragment();
        fragment.markHostedByActivity();
        ft.add(R.id.main_layout, fragment);
        try {
            // commitAllowingStateLoss avoids the exception for a commit after state is saved, and
            // executePendingTransactions adds the fragment immediately. Errors are only logged.
            ft.commitAllowingStateLoss();
            manager.executePendingTransactions();
        } catch (Exception e) {
            DebugLog.logThrowable(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.logDebug("hch-auto", "AudioIdentifyMainActivity onresume");
    }

    @Override
    protected void onPause() {
        DebugLog.logDebug("hch-auto", "AudioIdentifyMainActivity onPause");
        // Sent before super.onPause so listeners for this action can stop automatic recording as
        // soon as the screen leaves the foreground.
        BroadcastHelper.sendBroadcast2(new Intent("com.shiqu.stop.auto.record"));
        super.onPause();
    }

    private void applyThemeAndPreload(Bundle savedInstanceState) {
        setTheme(R.style.Kugou_Theme_KGActivityRuntime);
        new Thread(new Runnable() {
            @Override
            public void run() {
                KGApplication.preload();
            }
        }).start();
    }

    private void initModules(Bundle savedInstanceState) {
        // Receiver registration comes before the delayed checks, so the receiver already exists
        // when they fire a second later.
        ShiquShareHelper.cacheShareIcon();
        AppInfoUtils.init(this, false);
        registerUpdateReceiver();
        scheduleUpdateCheck();
        scheduleConfigCheck();
    }

    private void scheduleUpdateCheck() {
        // A Handler created without a Looper binds to the calling thread's looper, here the main
        // thread, so the runnable runs there after about 1000 ms. It is not removed on destroy.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MusicUtils.sendCheckUpdateIntent();
            }
        }, 1000);
    }

    private void scheduleConfigCheck() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted with the same 1000 ms delay as the update check, so both start at about
                // the same time.
                ConfigUpdater.getInstance().updateAsync();
            }
        }, 1000);
    }

    /**
     * Inner class so it can read and set the activity's updater field and pass the activity as
     * context.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.logInfo(className, "MediaReceiver action:");
            if ("com.zaltatro.android.action.ACTION_CHECK_KUGOU_UPDATE".equals(action)) {
                // Built once on the first check-update broadcast and reused for later ones while
                // this activity lives.
                if (updater == null) {
                    updater = new KGMiracleUpdator(
                            AudioIdentifyMainActivity.this, null, false, true, true);
                }
                updater.checkUpdate();

            } else if ("com.zaltatro.android.action.filemgr_service_initialized".equals(action)) {
            }
        }
    }

    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.action.ACTION_CHECK_KUGOU_UPDATE");
        filter.addAction("com.zaltatro.android.action.filemgr_service_initialized");
        updateReceiver = new UpdateReceiver();
        // Registered from onCreate and unregistered in onDestroy, so the receiver stays active
        // across pause and resume.
        BroadcastHelper.registerReceiver2(updateReceiver, filter);
    }

    private void unregisterUpdateReceiver() {
        BroadcastHelper.unregisterReceiver2(updateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterUpdateReceiver();
    }
}

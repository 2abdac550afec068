package com.zaltatro.framework.service;

import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.app.receiver.MonitorPlayerProgressReceiver;
import com.zaltatro.common.notification.NotificationListener;
import com.zaltatro.common.receiver.BroadcastHelper;

/**
 * Hosts the PlaybackManager. running tells the exit (ExitGlobalBack) that the service is up to
 * take its exit request, which stops playback and the service.
 */
public class KugouPlaybackService extends BaseService implements LockScreenReceiver.LockScreenListener,NotificationListener{

    public static boolean running = false;

    /** Hears the player's playstatechanged, which goes out as a local broadcast. */
    private final MonitorPlayerProgressReceiver progressReceiver = new MonitorPlayerProgressReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        BroadcastHelper.registerLocalReceiver(progressReceiver,
                new IntentFilter("com.zaltatro.android.music.playstatechanged"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "intent_action_exit_app".equals(intent.getAction())) {
            PlaybackManager.getInstance().stop();
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        PlaybackManager.getInstance().stop();
        BroadcastHelper.unregisterLocalReceiver(progressReceiver);
        running = false;
        super.onDestroy();
    }

    @Override
    public void onChanged() {
    }

}

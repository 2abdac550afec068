package com.zaltatro.framework.service;

import android.content.Intent;

import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.common.notification.NotificationListener;

/**
 * Hosts the PlaybackManager. running tells the exit (ExitGlobalBack) that the service is up to
 * take its exit request, which stops playback and the service.
 */
public class KugouPlaybackService extends BaseService implements LockScreenReceiver.LockScreenListener,NotificationListener{

    public static boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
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
        running = false;
        super.onDestroy();
    }

    @Override
    public void onChanged() {
    }

}

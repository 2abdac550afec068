package com.zaltatro.framework.service;

import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.common.notification.NotificationListener;

public class KugouPlaybackService extends BaseService implements LockScreenReceiver.LockScreenListener,NotificationListener{

    public static boolean running = false;

    @Override
    public void onChanged() {
    }

}

/*
 * On each play-state-changed broadcast where playback is initialized, prepared and playing and
 * PlaybackMonitor.needReportProgress is set, schedules one check for the track's halfway point.
 * The check clears that flag, so it fires at most once until something sets the flag again. It
 * records APM flag 45003 as true when playback is not network playback.
 */
package com.zaltatro.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.framework.service.PlaybackMonitor;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * 监听播放器进度
 */

public class MonitorPlayerProgressReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.zaltatro.android.music.playstatechanged")) {
            if (PlaybackServiceUtil.isInitialized()
                    && PlaybackServiceUtil.isDataSourcePrepared()
                    && PlaybackServiceUtil.isPlaying() && PlaybackMonitor.needReportProgress) {
                long curPos = PlaybackServiceUtil.getCurrentPosition();
                long duration = PlaybackServiceUtil.getDuration();
                // For example, duration 240000 ms and position 30000 ms give a delay of 90000 ms.
                // A position past the halfway point gives a negative value, which is clamped to 0
                // so the check runs at once.
                long delay = (duration / 2) - curPos;
                if (delay < 0) {
                    delay = 0;
                }

                // Removing before posting keeps only one pending check, rescheduled from the
                // latest position each time the state changes.
                progressHandler.removeCallbacks(progressCheckTask);
                progressHandler.postDelayed(progressCheckTask, delay);
            }
        }
    }

    /**
     * Created along with the receiver, so it posts to the looper of the thread that constructed
     * this object.
     */
    private Handler progressHandler = new Handler();
    private Runnable progressCheckTask = new Runnable() {
        @Override
        public void run() {
            PlaybackMonitor.needReportProgress = false;
            ApmReporter.getInstance().setFlag(45003, !PlaybackServiceUtil.isNetPlay());
        }
    };
}

/*
 * Tracks whether the app is in the foreground from activity lifecycle callbacks and swaps a
 * desktop lyric display on or off to match. A pause posts a task that runs one second later, and
 * any resume within that second cancels it, so moving from one activity to the next never shows
 * the lyric. If the task runs while the app is still paused, it marks the app as in the
 * background, shows the lyric, may post a notification, and starts play-time statistics when music
 * is playing. The first resume after that hides the lyric again and removes the notification.
 */
package com.zaltatro.android.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.zaltatro.android.app.splash.SplashActivity;
import com.zaltatro.android.notify.KGMsgNotifBuilder;
import com.zaltatro.android.notify.NotifyClickHandler;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.notify.NotificationHelper;
import com.zaltatro.common.statistics.PlayTimeStatistic;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

@TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class DeskLyricActivityCallbacks implements Application.ActivityLifecycleCallbacks {
	
	/**
	 * Set by the most recent constructor call; getInstance returns null until one instance has
	 * been built.
	 */
	private static DeskLyricActivityCallbacks instance;
	
	/**
	 * Starts false, becomes true on every resume and goes false only when the delayed task runs
	 * while still paused.
	 */
	private boolean foreground;
	private boolean paused;
	private boolean deskLyricEnabled;
	
	/**
	 * Bound to the looper of the constructing thread, which is where the delayed task runs.
	 */
	private Handler handler = new Handler();
	/**
	 * Holds the last scheduled task so the next pause or resume can cancel it before it runs.
	 */
	private Runnable showLyricTask;
	
	public DeskLyricActivityCallbacks() {
		instance = this;
	}
	
	public static DeskLyricActivityCallbacks getInstance() {
		return instance;
	}

	public boolean isForeground() {
		return foreground;
	}
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
		DebugLog.log("dev-desklyric", "onActivityPaused-------");
		paused = true;

		if (showLyricTask != null) {
			handler.removeCallbacks(showLyricTask);//销毁之前等待执行的回调任务
		}
		
		handler.postDelayed(showLyricTask = new Runnable() {
			//延时显示桌面歌词，期间若有页面恢复则取消
			@Override
			public void run() {
				// Pause at 0 s and resume at 0.5 s removes this task, so the lyric never shows;
				// the foreground check also keeps a second run from repeating the work.
				if (foreground && paused) {
					foreground = false;
					if (deskLyricEnabled) {
						UserSettings.setAppForeground(foreground);
					}
					PlaybackServiceUtil.showDeskLyric();
					if(PlaybackServiceUtil.getKuqunLiveStatus()){//酷群背景播放时，退到后台显示通知栏，点击返回酷群界面
						// Posted under id 1002, the same id onActivityResumed removes.
						NotificationHelper.getInstance().postNotification(KGMsgNotifBuilder.class, NotifyClickHandler.class, 1002, "酷群语音直播中", "点击返回酷群", "", null);
					}
					PlayTimeStatistic.setCurrentState(4);
					if (PlaybackServiceUtil.isPlaying()) {//正在播放才记录后台时间
						PlayTimeStatistic.startStatistic();
					}
					DebugLog.log("dev-desklyric", "fapp is on background and  showDeskLyric ");
				}
			}
		}, 1000);
		
	}

	@Override
	public void onActivityResumed(Activity activity) {
		boolean firstEntry = false;
		DebugLog.log("dev-desklyric", "onActivityResumed-------");
		paused = false;

		// True on the very first resume and on each return from the background.
		if (!foreground) {
			firstEntry = true;
		}
		foreground = true;
		if (deskLyricEnabled) {
			UserSettings.setAppForeground(foreground);
		}
		if (showLyricTask != null) {
			handler.removeCallbacks(showLyricTask);
		}
		// A splash screen coming back does not hide the lyric or remove the notification.
		if (firstEntry && !(activity instanceof SplashActivity)) {
			PlaybackServiceUtil.hideDeskLyric();
			if(PlaybackServiceUtil.getKuqunLiveStatus()){//回到前台时移除酷群通知
				NotificationHelper.getInstance().removeNotify(1002);
			}
			DebugLog.log("dev-desklyric", "first start musicapp or restart musicapp hideDeskLyric ");
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {
		DebugLog.log("dev-desklyric", "onActivityStopped-------");
		
	}

}

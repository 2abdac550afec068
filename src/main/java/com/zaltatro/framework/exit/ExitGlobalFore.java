/*
 * Runs the shutdown of the foreground process as a singleton exit action, then kills it once two
 * conditions hold. exit() posts work to the main thread, which records this pid, unregisters
 * receivers, unbinds from the playback and background services, starts a dispatch on a new thread
 * and finishes all activities. onEnd kills the process only after both the all-activities-finished
 * callback and the background's completion broadcast have arrived, in either order, and only while
 * startupFlag is true.
 */
package com.zaltatro.framework.exit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.app.dialog.confirmdialog.UpdateDownloadNotifier;
import com.zaltatro.android.app.userfeedback.history.event.FbMsgReceiver;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.callback.CallbackDispatcher;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.exit.ActivityExitManager;
import com.zaltatro.common.exit.ExitProcessManager;
import com.zaltatro.common.module.game.GameModuleLoader;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.game.GamePushReceiver;

/**
 * 前台的退出
 */
public class ExitGlobalFore implements ActivityExitManager.OnAllActivityFinishedListener, ExitProcessManager.ExitAction {
	private static ExitGlobalFore sExitGlobalFore;
	private Context mContext;
	private AppExitReceiver mAppExitReceiver;
	private Handler mMainHandler;
	/**
	 * Set by AppExitReceiver when the background broadcasts that it is done; paired with
	 * onAllActivityFinished below.
	 */
	private boolean supportISDead = false;
	private boolean onAllActivityFinished = false;

	public static ExitGlobalFore getInstance(Context context) {
		synchronized (ExitGlobalFore.class) {
			if (sExitGlobalFore == null) {
				sExitGlobalFore = new ExitGlobalFore(context);
			}
			return sExitGlobalFore;
		}
	}

	/**
	 * The receiver is registered on the application context once, when the singleton is created,
	 * so it is listening before any exit starts; onEnd unregisters it.
	 */
	private ExitGlobalFore(Context context) {
		mContext = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(KGIntent.exitAppWithSupportEvent);
		mAppExitReceiver = new AppExitReceiver();
		KGCommonApplication.getAppContext().registerReceiver(mAppExitReceiver, filter);
	}

	@Override
	public void exit() {
		if (mMainHandler == null) {
			mMainHandler = new Handler(Looper.getMainLooper());
		}
		// Posted to the main looper so releasing and finishing activities happen on the UI thread,
		// whatever thread calls exit().
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				ExitGlobalFore.this.performExitFore();
			}
		});
	}

	private void performExitFore() {
		Context context = mContext;
		// Both kill checks require startupFlag to be true, so if it is cleared before both events
		// arrive, onEnd is not called.
		KGCommonApplication.startupFlag = true;
		ExitProcessManager.setForegroundPid(context, android.os.Process.myPid());
		releaseForeground(context);
		notifySupportExit();
		// The listener is set before finishAllActivities, so a callback made during that call is
		// not missed.
		ActivityExitManager.getInstance().setOnAllActivityFinishedListener(this);
		ActivityExitManager.getInstance().finishAllActivities();
	}

	private void releaseForeground(Context context) {
		DebugLog.logInfoAll("Exit001", "exitForeground() start");
		// 释放前台
		// 取消FB通知
		FbMsgReceiver.unregister();
		// 卸载游戏推送
		GamePushReceiver.unregister();

		DebugLog.logInfoAll("Exit001", "exitForeground() 1");

		GameModuleLoader.load();
		// 释放锁屏
		BroadcastHelper.sendBroadcast2(new Intent(
				"com.zaltatro.android.lockscreen_exit"));
		// 移除消息通知等
		UpdateDownloadNotifier.getInstance().cancelNotification();
		DebugLog.logInfoAll("Exit001", "exitForeground() 2");

		// 移除服务连接
		PlaybackServiceUtil.unbindFromService(context);
		// 断开与后台服务的绑定
		BackgroundServiceUtil.unbindFromService(context);
		DebugLog.logInfoAll("Exit001", "exit、Foreground() end");
	}

	private void releaseService(Class service) {
		Intent destroyIntent = new Intent("intent_action_exit_app");
		destroyIntent.setClass(mContext, service);
		mContext.startService(destroyIntent);
	}

	// 通知退出支援
	private void notifySupportExit() {
		DebugLog.logInfoAll("Exit001", "notifySupportExit()");
		// The dispatch runs on its own thread, so the main thread goes on to finish the activities
		// without waiting for it.
		Thread supportThread = new Thread(new Runnable() {

			@Override
			public void run() {
				CallbackDispatcher.dispatchBackgroundWithArg(
						KGCommonApplication.class.getName(), "performExit", 1);
			}

		});
		supportThread.start();
	}

	@Override
	public void onAllActivityFinished() {
		DebugLog.logInfoAll("Exit001", "all Activity finished.");
		onAllActivityFinished = true;
		// Kills only if the background has already reported done; otherwise AppExitReceiver calls
		// onEnd when its broadcast arrives.
		if (supportISDead && KGCommonApplication.startupFlag) {
			onEnd();
		}
	}

	private void onEnd() {
		try {
			// A failure to unregister is ignored, so the kill still happens.
			KGCommonApplication.getAppContext().unregisterReceiver(
					mAppExitReceiver);
		} catch (Exception e) {

		}
		DebugLog.logInfoAll("Exit001","杀掉前台，pid = "+android.os.Process.myPid());
		// The pid is reset to -1 before the kill, as the background does in killAppProcess.
		ExitProcessManager.setForegroundPid(KGCommonApplication.getAppContext(), -1);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private class AppExitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (KGIntent.exitAppWithSupportEvent.equals(intent.getAction())) {
				DebugLog.logInfoAll("Exit001", "收到后台完成广播，准备杀掉前台");
				supportISDead = true;
				if (onAllActivityFinished && KGCommonApplication.startupFlag) {
					onEnd();
				}
			}
		}
	}
}

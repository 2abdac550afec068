/*
 * Runs the shutdown of the background process as a singleton exit action. exit() starts a new
 * thread that records this pid, pauses or stops playback, clears notifications and caches, queues
 * exit traces and statistics, stops services, backs up the database, sends the collected
 * statistics, and finally ends tracing and kills the process. The inner helper keeps the error
 * report, trace tracker and statistics tasks made during release so the later flush step can send
 * them. The steps run in this order because each flush depends on objects made earlier.
 */
package com.zaltatro.framework.exit;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.bytecounter.ByteCountRecorder;
import com.zaltatro.android.common.utils.MusicUtils;
import com.zaltatro.android.setting.Setting;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.environment.GlobalVariableManager;
import com.zaltatro.common.exit.ExitProcessManager;
import com.zaltatro.common.module.fm.FMLauncher;
import com.zaltatro.common.module.fm.poll.PollService;
import com.zaltatro.common.preferences.PreferenceStore2;
import com.zaltatro.common.service.KGCommonService;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.trace.TraceUtils;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.database.util.DatabaseBackupHelper;
import com.zaltatro.framework.lyric.LyricLock;
import com.zaltatro.framework.service.KugouBackgroundService;
import com.zaltatro.framework.service.KugouPlaybackService;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.storage.GeneralSetting;

/**
 * 后台进程的退出处理
 */
public class ExitGlobalBack implements ExitProcessManager.ExitAction {

	private BackgroundExitHelper mHelper = null;
	/**
	 * Shared singleton; the Context passed on the first getInstance call is the one kept for all
	 * later exits.
	 */
	private static ExitGlobalBack sExitGlobalBack;
	private Context mContext;

	private ExitGlobalBack(Context context) {
		mContext = context;
	}

	public static ExitGlobalBack getInstance(Context context) {
		synchronized (ExitGlobalBack.class) {
			if (sExitGlobalBack == null) {
				sExitGlobalBack = new ExitGlobalBack(context);
			}
			return sExitGlobalBack;
		}
	}

	@Override
	public void exit() {
		// The helper is created lazily and reused if exit() is called again, so its fields from an
		// earlier run carry over.
		if (mHelper == null) {
			mHelper = new BackgroundExitHelper(mContext);
		}
		// Exit work runs off the calling thread because stopBackgroundServices sleeps in a loop,
		// and the backup and sends may block.
		Thread backgroundTask = new Thread(new Runnable() {
			@Override
			public void run() {
				ExitGlobalBack.this.performExitBack();
			}
		});
		backgroundTask.start();
	}

	private void performExitBack() {
		DebugLog.logErrorAll("Exit001", "ExitGlobalBack.performExitBack() start");
		try {
			// If any step throws, the remaining steps in this block are skipped, but the finally
			// block still ends tracing and kills the process.
			mHelper.killBackgroundProcess();
			mHelper.releaseBackground();
			mHelper.stopBackgroundServices();
			mHelper.backupDatabase2();
			mHelper.flushStatistics();
		} catch (Throwable t) {
			t.printStackTrace();
			DebugLog.logErrorAll("Exit001", "ExitGlobalBack.performExitBack() catch an Throwable = " + t);
		} finally {
			// 无论是否出现异常，都结束统计并杀掉进程
			mHelper.finishTracing();
			mHelper.killAppProcess();
		}
	}

	/**
	 * errorReport, traceTracker and statsTasks stay null until releaseBackground sets them;
	 * flushStatistics and finishTracing check each for null.
	 */
	private class BackgroundExitHelper {
		private Context context;
		private ErrorReport errorReport;
		private ExitTraceTracker traceTracker;
		private ExitStatisticsTasks statsTasks;

		public BackgroundExitHelper(Context context) {
			this.context = context;
		}

		public void killBackgroundProcess() {
			try {
				// Only records this process's pid as the background pid; the actual kill happens
				// in killAppProcess, which resets it to -1.
				ExitProcessManager.setBackgroundPid(context, android.os.Process.myPid());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void releaseBackground() {
			try {
				DebugLog.logErrorAll("Exit001", "后台release开始");
				// When the FM player is in use, the channel launched is the queue position minus
				// one, e.g. position 3 launches channel 2.
				if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
					DebugLog.logErrorAll("Exit001", "当前正在播放FM， 频道号："
							+ (KGFmPlaybackServiceUtil.getKGFmQueuePosition() - 1));
					FMLauncher.launchChannel(KGFmPlaybackServiceUtil.getKGFmQueuePosition() - 1);
				}
				FMLauncher.launch();
				if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
					PlaybackServiceUtil.stop();
				} else {
					PlaybackServiceUtil.pauseWhenExit();
				}
				BackgroundServiceUtil.setMusicAlarmMilliLeft(0);
				PlaybackServiceUtil.cancelNotification();
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancelAll();
				// The exit step is set to 3 before cache clearing, wake lock release and
				// application release, and back to 0 after the wake lock; if one of the earlier
				// calls throws, the stored step stays 3.
				PreferenceStore2.setExitStep(3);
				ArtistMatcher.clearCache();
				Setting.releaseWakeLock();
				PreferenceStore2.setExitStep(0);
				KGApplication.releaseOnExit();
			} catch (Exception e) {
				e.printStackTrace();
				// The exception is kept as an ErrorReport and sent later by flushStatistics.
				errorReport = new ErrorReport(context, e);
			} finally {
				// These steps run even after a failure, and the trace tracker and statistics tasks
				// are built here, so the later flushes have data whether or not release succeeded.
				LyricLock.getInstance().onAppExit();
				MusicUtils.saveBrightness(context, -1);
				ByteCountRecorder.saveBytes();
				TraceUtils.resetDeviceId();
				// The exit flag is written only when global variable 10063 reads 1, which is also
				// the value used when it is unset.
				if (GlobalVariableManager.getInstance().getInt(10063, 1) == 1) {
					PreferenceStore2.setExitFlag(true);
				}
				GeneralSetting.getInstance().setPlayerRunning(false);
				traceTracker = new ExitTraceTracker(context);
				traceTracker.queueTraces();
				statsTasks = new ExitStatisticsTasks(context);
			}
			DebugLog.logErrorAll("Exit001", "后台release结束");
		}

		public void stopBackgroundServices() {
			context.stopService(new Intent(context, PollService.class));
			// The playback service gets the exit intent first, and the loop waits in 10 ms steps
			// until its running flag is true before the background service is told to exit.
			// beginTime counts the milliseconds waited, e.g. 5 sleeps log 50.
			startServiceForExit(KugouPlaybackService.class);
			long beginTime = 0;
			while (!KugouPlaybackService.running) {
				SystemClock.sleep(10);
				beginTime += 10;
			}
			DebugLog.logErrorAll("Exit001", "Total cost time = " + beginTime);
			startServiceForExit(KugouBackgroundService.class);
			CommonServiceUtil.unbindFromService(context);
			startServiceForExit(KGCommonService.class);
		}

		/**
		 * Uses startService with the exit action rather than stopService, so the service receives
		 * the intent through its start handling.
		 */
		private void startServiceForExit(Class service) {
			Intent destroyIntent = new Intent("intent_action_exit_app");
			destroyIntent.setClass(context, service);
			context.startService(destroyIntent);
		}

		public void backupDatabase2() {
			DebugLog.logErrorAll("Exit001", "数据库备份 start");
			try {
				DatabaseBackupHelper bsVersion = new DatabaseBackupHelper(context);
				boolean result = bsVersion.backup();
				// A failed backup, shown either by a false result or by an exception, deletes the
				// backup directory on external storage.
				if (!result) {
					FileUtils.deletePathRecursively(AppInfoUtils.getSdcardPath()
							+ "/kugou/.backupsv7/");
				}
				DebugLog.logErrorAll("Exit001", "数据库备份 end");
			} catch (Exception e) {
				DebugLog.logErrorAll("Exit001",
						"backupDatabase() catch an exception : " + e.getMessage());
				FileUtils.deletePathRecursively(AppInfoUtils.getSdcardPath()
						+ "/kugou/.backupsv7/");
			}
		}

		public void flushStatistics() {
			DebugLog.logErrorAll("Exit001", "统计数据处理 start");
			try {
				// Sent in order: error report, traces, then statistics tasks. A Throwable skips
				// the remaining sends but is caught here.
				if (errorReport != null) {
					errorReport.send();
				}
				if (traceTracker != null) {
					traceTracker.flushTracks();
				}
				if (statsTasks != null) {
					statsTasks.dispatchTasks();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			DebugLog.logErrorAll("Exit001", "统计数据处理 end");
		}

		public void finishTracing() {
			// 结束统计
			try {
				if (traceTracker != null) {
					// The trace writer is flushed and its timer stopped before StatisticsSender is
					// shut down.
					traceTracker.shutdownWriter();
				}
				StatisticsSender.shutdown();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		public void killAppProcess() {
			// The broadcast reaches ExitGlobalFore's AppExitReceiver to say the background is
			// done. The background pid is then reset to -1, and this process kills itself.
			KGCommonApplication.getAppContext().sendBroadcast(
					new Intent(KGIntent.exitAppWithSupportEvent));
			ExitProcessManager.setBackgroundPid(context, -1);
			DebugLog.logErrorAll("Exit001", "杀掉后台，pid = "+android.os.Process.myPid());
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}

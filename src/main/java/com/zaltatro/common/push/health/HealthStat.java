/*
 * Tracks push-connection health as a chain of timed fragments (connecting, online, waiting) and
 * appends them as lines to a log file, then on a later start sums that log into one statistics
 * entity and sends it. The public on* methods stamp the time on the caller's thread and post
 * messages to one handler thread, so only that thread changes currentFragment and the fragments
 * queue. Finished fragments are queued and written by flushFragments about ten seconds after the
 * first one is queued, at 100 entries, on stop, or every ten minutes while online or waiting. At
 * INIT an existing log is renamed to a temp file, and a separate thread totals its lines through
 * accumulate and sends the result.
 */
package com.zaltatro.common.push.health;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HealthStat {
	/**
	 * The current session appends fragment lines here; INIT renames this file to tempPath so that
	 * each session starts a fresh log.
	 */
	private static final String logPath = Environment
			.getExternalStorageDirectory() + "/kugou/log/health.log";
	private static final String tempPath = Environment
			.getExternalStorageDirectory() + "/kugou/log/health.temp";
	// singleton
	private static HealthStat instance = null;
	// time data fragments
	private List<TimedEvent> fragments = new ArrayList<TimedEvent>();
	/**
	 * Fragment being timed now; null after a drop, and after a failure without waiting, until the
	 * next START_CONN or CON_SUC.
	 */
	private TimedEvent currentFragment;
	/**
	 * Last fragment seen by accumulate; it lets a run of consecutive waiting lines count as one
	 * wait, and it is used by the report thread, not the handler thread.
	 */
	private TimedEvent previousFragment;
	// handling thread & handler
	private HandlerThread handlerThread;
	private MessageHandler handler;
	private Context context;

	/**
	 * Creates the single instance on first call; the first caller's context is kept and later ones
	 * are ignored.
	 */
	public static HealthStat getInstance(final Context context) {
		if (instance == null)
			instance = new HealthStat(context);
		return instance;
	}

	private HealthStat(final Context context) {
		this.context = context;
		// data 'runs' on thread
		handlerThread = new HandlerThread("healthstat");
		handlerThread.start();
		handler = new MessageHandler(handlerThread.getLooper());
		handler.sendEmptyMessage(INIT);
	}

	/**
	 * DUR to FAIL are posted by the public on* methods; FLUSH_FOR_FRAGMENT, INIT and
	 * ONLINE_FLUSH_FOR_TIMING are internal.
	 */
	public static final int DUR = 1;
	public static final int START_CONN = 2;
	public static final int CON_FAIL = 3;
	public static final int CON_SUC = 4;
	public static final int DROP = 5;
	public static final int FAIL = 6;
	private static final int FLUSH_FOR_FRAGMENT = 7;
	private static final int INIT = 8;
	private static final int ONLINE_FLUSH_FOR_TIMING = 9;

	private class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DUR:
				// 结束当前计时并写入日志
				long now = (Long) msg.obj;
				if (currentFragment != null && !currentFragment.isFinished()) {
					currentFragment.end(now);
					DebugLog.logDebug("HealthStat", "stop timepoint("
							+ currentFragment.toString() + ")");
					TimedEvent finishedFragment = currentFragment;
					currentFragment = null;
					enqueueFragment(finishedFragment);
				}
				flushFragments();
				break;
			case START_CONN:
				// 开始连接
				TimePoint conn = (TimePoint) msg.obj;
				// 结束上次计时
				if (currentFragment != null && !currentFragment.isFinished()) {
					currentFragment.end(conn.elapsedTime);
					 DebugLog.logDebug("HealthStat",
							 "connect start timepoint("
					 + currentFragment.toString() + ")");
					TimedEvent finishedFragment = currentFragment;
					currentFragment = null;
					enqueueFragment(finishedFragment);
				}
				// 开始计时
				ConnectTimedEvent connFragment = new ConnectTimedEvent();
				connFragment.start(conn.elapsedTime, conn.curTime);
				currentFragment = connFragment;
				break;
			case CON_FAIL:
				// 连接失败
				if (currentFragment != null && !currentFragment.isFinished()) {
					// 2: failed
					if (currentFragment instanceof ConnectTimedEvent)
						((ConnectTimedEvent) currentFragment)
								.setConnectResult(2);
					DebugLog.logDebug("HealthStat", "connect fail timepoint("
							+ currentFragment.toString() + ")");
				}
				break;
			case CON_SUC:
				// 连接成功
				TimePoint stamp = (TimePoint) msg.obj;
				// The connect fragment ends and an online fragment starts at the same instant, so
				// no time is lost between them; the ten-minute save timer is restarted for the new
				// online period.
				if (currentFragment != null && !currentFragment.isFinished()) {
					currentFragment.end(stamp.elapsedTime);
					// 1: success
					if (currentFragment instanceof ConnectTimedEvent)
						((ConnectTimedEvent) currentFragment)
								.setConnectResult(1);
					DebugLog.logDebug("HealthStat", "connect suc timepoint("
							+ currentFragment.toString() + ")");
						TimedEvent finishedFragment = currentFragment;
						currentFragment = null;
						enqueueFragment(finishedFragment);
				}
				currentFragment = new OnlineFragment();
				currentFragment.start(stamp.elapsedTime, stamp.curTime);
				removeMessages(ONLINE_FLUSH_FOR_TIMING);
				sendEmptyMessageDelayed(ONLINE_FLUSH_FOR_TIMING, 10 * 60 * 1000);
				break;
			case DROP:
				// 掉线
				long dropTime = (Long) msg.obj;
				// A drop only closes the open fragment; nothing is timed again until the next
				// START_CONN or CON_SUC.
				if (currentFragment != null && !currentFragment.isFinished()) {
					currentFragment.end(dropTime);
					DebugLog.logDebug("HealthStat", "drop timepoint("
							+ currentFragment.toString() + ")");
					TimedEvent finishedFragment = currentFragment;
					currentFragment = null;
					enqueueFragment(finishedFragment);
				}
				break;
			case FAIL:
				// 连接最终失败
				TimePoint failPoint = (TimePoint) msg.obj;
				// arg1 is 1 when onFailed was called with waitForNext; only then does a waiting
				// fragment start and get the ten-minute periodic save.
				final boolean wait = (msg.arg1 == 1);
				if (currentFragment != null && !currentFragment.isFinished()) {
					currentFragment.end(failPoint.elapsedTime);
					DebugLog.logDebug("HealthStat", "failed timepoint("
							+ currentFragment.toString() + "), enableRetry="
							+ wait);
					TimedEvent finishedFragment = currentFragment;
					currentFragment = null;
					enqueueFragment(finishedFragment);
				}
				if (wait) {
					currentFragment = new WaitFragment();
					currentFragment.start(failPoint.elapsedTime,
							failPoint.curTime);
					removeMessages(ONLINE_FLUSH_FOR_TIMING);
					sendEmptyMessageDelayed(ONLINE_FLUSH_FOR_TIMING,
							10 * 60 * 1000);
				}
				break;
			case FLUSH_FOR_FRAGMENT:
				DebugLog.logDebug("HealthStat", "FLUSH FOR FRAGMENT");
				flushFragments();
				break;
			case INIT:
				// move the previous log to the temp file and report it
				File rawFile = new File(logPath);
				File temp = new File(tempPath);
				boolean needBackup = rawFile.exists();
				if (needBackup) {
					boolean needClean = false;
					if (temp.exists()) {
						needClean = true;
						if (temp.isDirectory()) {
							boolean del = FileUtils.deletePath(tempPath);
							DebugLog.logDebug("HealthStat",
											"temp directory delete=" + del);
							needClean = !del;
						} else if (temp.isFile()) {
							boolean del = FileUtils.deleteFile(temp);
							DebugLog.logDebug("HealthStat",
							 "temp file delete=" + del);
							needClean = !del;
						}
					}
					if (needClean) {
						FileUtils.deleteFile(rawFile);
						return;
					}
					boolean rename = rawFile.renameTo(temp);
					DebugLog.logDebug("HealthStat", "renameto result="+rename);
					if (rename) {
						// Reading and sending run on their own thread so the handler thread keeps
						// taking events meanwhile.
						new Thread(new Runnable() {

							@Override
							public void run() {
								readTempFile();
							}

						}).start();
					}
				}
				break;
			case ONLINE_FLUSH_FOR_TIMING:
				// The periodic save renews itself only while the open fragment is online or
				// waiting; after a drop or stop it lapses until CON_SUC or FAIL with waiting
				// schedules it again.
				if (currentFragment != null
						&& (currentFragment instanceof OnlineFragment || currentFragment instanceof WaitFragment)) {
					flushFragments();
					removeMessages(ONLINE_FLUSH_FOR_TIMING);
					sendEmptyMessageDelayed(ONLINE_FLUSH_FOR_TIMING, 10 * 60 * 1000);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Posts DUR to close and write the open fragment, then cancels the pending ten-minute save.
	 */
	public void onStop() {
		long now = SystemClock.elapsedRealtime();
		Message.obtain(handler, DUR, now).sendToTarget();
		handler.removeMessages(ONLINE_FLUSH_FOR_TIMING);
	}

	/**
	 * Unless in debug mode, a percentage from config decides whether this device reports; the
	 * early return still runs the finally block, so an unsampled temp file is deleted rather than
	 * kept.
	 */
	private void readTempFile() {
		DebugLog.logDebug("HealthStat", "read health.temp start");
		File temp = new File(tempPath);
		if (!temp.exists() || !temp.isFile()) {
			DebugLog.logDebug("HealthStat", "read health.temp end");
			return;
		}
		FileInputStream in = null;
		BufferedReader br = null;
		try {
			try {
				float rate = ConfigManager.getInstance().getFloat(ConfigKeys.HEALTH_STAT_PERCENT);
				if (!AppInfoUtils.isDebugMode() && !AppInfoUtils.isHitByPercent(rate)) {
					DebugLog.logDebug("HealthStat", "not pick up");
					return;
				}
				in = new FileInputStream(temp);
				br = new BufferedReader(new InputStreamReader(in));
				StatEntity entity = new StatEntity();
				String line;
				// Every line becomes one TimedEvent, possibly null, and all of them are summed
				// into one StatEntity that is sent once.
				while ((line = br.readLine()) != null) {
					TimedEvent timeFragment = TimedEvent.parse(line);
					accumulate(timeFragment, entity);
				}
				DebugLog.logDebug("HealthStat", "csccEntity=" + entity.toMap());
				StatisticsSender.sendEntity(new CsccEntity(
						20, null, entity.toMap(), false,
						1), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (br != null)
					br.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			FileUtils.deleteFile(temp);
		}
		DebugLog.logDebug("HealthStat", "read health.temp end");
	}

	/**
	 * Appends the text to the log file, creating parent directories and the file when missing; on
	 * an exception the trace is printed and the text is lost.
	 */
	private void parse(String generated) {
		FileOutputStream out = null;
		try {
			File log = new File(logPath);
			if (!log.exists()) {
				File parent = log.getParentFile();
				if (!parent.exists())
					parent.mkdirs();
				log.createNewFile();
			}
			out = new FileOutputStream(log, true);
			out.write(generated.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Type 0 adds to online time; type 1 adds to waiting time and counts a new wait only when the
	 * previous line was not waiting; type 2 counts by result, 1 success and 2 failed. Example:
	 * lines wait 30, wait 20, online 100 give waitingCounts 1, waitingTotalDuration 50,
	 * onlineDuration 100. A null line resets previousFragment, so a wait after it counts again.
	 */
	private void accumulate(TimedEvent timeFragment, StatEntity entity) {
		DebugLog.logDebug("HealthStat", "processData timeFragment="
				+ timeFragment);
		if (timeFragment == null) {
			previousFragment = null;
			return;
		}
		switch (timeFragment.getType()) {
		case 0: // online
			entity.onlineDuration += timeFragment.getDuration();
			previousFragment = timeFragment;
			break;
		case 1: // waiting
			if (previousFragment == null
					|| previousFragment.getType() != timeFragment.getType())
				entity.waitingCounts++;
			entity.waitingTotalDuration += timeFragment.getDuration();
			previousFragment = timeFragment;
			break;
		case 2: // connecting
			// Type 2 lines are expected to parse into ConnectTimedEvent; the cast relies on that.
			ConnectTimedEvent connTimeFragment = (ConnectTimedEvent) timeFragment;
			if (connTimeFragment.getConnectResult() == 1) {
				entity.successCounts++;
				entity.successTotalDuration += connTimeFragment.getDuration();
			} else if (connTimeFragment.getConnectResult() == 2) {
				entity.failedCounts++;
				entity.failedTotalDuration += connTimeFragment.getDuration();
			}
			previousFragment = timeFragment;
			break;
		default:
			break;
		}
	}

	/**
	 * Totals for one report; toMap adds the OS type from config and the app version code, read
	 * when the map is built.
	 */
	public class StatEntity {
		public int type;
		public int successCounts;
		public long successTotalDuration;
		public long onlineDuration;
		public int failedCounts;
		public long failedTotalDuration;
		public int waitingCounts;
		public long waitingTotalDuration;

		public HashMap<String, Object> toMap() {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", type);
			map.put("success_counts", successCounts);
			map.put("success_total_duration", successTotalDuration);
			map.put("online_duration", onlineDuration);
			map.put("failed_counts", failedCounts);
			map.put("failed_total_duration", failedTotalDuration);
			map.put("watting_counts", waitingCounts);
			map.put("watting_total_duration", waitingTotalDuration);
			map.put("os", ConfigManager.getInstance().getString(ConfigKeys.OS_TYPE));
			map.put("ver",
					AppInfoUtils.getVersionCode(KGCommonApplication.getAppContext()));
			return map;
		}
	}

	/**
	 * At 100 entries the queue is written at once and emptied, so no timer starts; otherwise a
	 * size of exactly one means the queue was empty, and a ten-second flush is scheduled.
	 */
	private void enqueueFragment(TimedEvent finishedFragment) {
		this.fragments.add(finishedFragment);
		if (fragments.size() >= 100)
			flushFragments();
		if (fragments.size() == 1) {
			handler.sendEmptyMessageDelayed(FLUSH_FOR_FRAGMENT, 10 * 1000);
		}
	}

	/**
	 * The queue is replaced with a new list rather than cleared. An open fragment is also written
	 * through copy(), which for online and waiting fragments ends the slice now and restarts the
	 * fragment, so the same time is not written twice.
	 */
	private void flushFragments() {
		handler.removeMessages(FLUSH_FOR_FRAGMENT);
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fragments.size(); i++) {
			sb.append(fragments.get(i).toString() + "\n");
		}
		if (fragments.size() > 0)
			this.fragments = new ArrayList<TimedEvent>();
		if (currentFragment != null && !currentFragment.isFinished()) {
			TimedEvent partial = currentFragment.copy();
			if (partial != null) {
				DebugLog.logDebug("HealthStat", "save slice fragment="
						+ partial + ", start fragment=" + currentFragment);
				sb.append(partial.toString() + "\n");
			}
		}
		final String toSave = sb.toString();
		if (!TextUtils.isEmpty(toSave)) {
			parse(toSave);
		}
	}

	public void onConnectStart() {
		// Times are taken here on the caller's thread, so they mark when the event happened, not
		// when the handler got to it; elapsed time gives durations and wall time marks starts.
		long now = SystemClock.elapsedRealtime();
		TimePoint stamp = new TimePoint(now, System.currentTimeMillis());
		Message.obtain(handler, START_CONN, stamp).sendToTarget();
	}

	public void onConnectFailed() {
		long now = SystemClock.elapsedRealtime();
		Message.obtain(handler, CON_FAIL, now).sendToTarget();
	}

	public void onConnectSuccess() {
		long now = SystemClock.elapsedRealtime();
		TimePoint stamp = new TimePoint(now, System.currentTimeMillis());
		Message.obtain(handler, CON_SUC, stamp).sendToTarget();
	}

	public void onDrop() {
		long now = SystemClock.elapsedRealtime();
		Message.obtain(handler, DROP, now).sendToTarget();
	}

	/**
	 * waitForNext travels as arg1, 1 or 0, with the time stamp as obj.
	 */
	public void onFailed(boolean waitForNext) {
		long now = SystemClock.elapsedRealtime();
		TimePoint stamp = new TimePoint(now, System.currentTimeMillis());
		Message.obtain(handler, FAIL, waitForNext ? 1 : 0, 0, stamp)
				.sendToTarget();
	}
}

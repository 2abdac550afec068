package com.zaltatro.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Keeps the CPU awake while the app's background work runs: each ScheduledTask holds the one
 * partial wake lock while it is started (or for the time it is scheduled for), and the lock is let
 * go when no task holds it.
 */
public class TaskScheduler {
	private static TaskScheduler instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private PowerManager.WakeLock wakeLock;
	private int holders;

	private TaskScheduler() {
	}

	public static synchronized TaskScheduler getInstance() {
		if (instance == null) {
			instance = new TaskScheduler();
		}
		return instance;
	}

	public ScheduledTask createTask() {
		return new ScheduledTask();
	}

	public ScheduledTask newTask() {
		return createTask();
	}

	public ScheduledTask getWakeLock() {
		return createTask();
	}

	public synchronized boolean isWakeLockHeld() {
		return holders > 0;
	}

	private synchronized void hold() {
		if (holders++ == 0) {
			if (wakeLock == null) {
				Context context = KGCommonApplication.getAppContext();
				PowerManager pm = context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				if (pm != null) {
					wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "shiqu:TaskScheduler");
					wakeLock.setReferenceCounted(false);
				}
			}
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		}
	}

	private synchronized void letGo() {
		if (holders > 0 && --holders == 0 && wakeLock != null) {
			wakeLock.release();
		}
	}

	/** One holder of the wake lock; holding twice counts once. */
	public class ScheduledTask {
		private boolean held;
		private final Runnable timeout = new Runnable() {
			@Override
			public void run() {
				release();
			}
		};

		public synchronized void acquire() {
			handler.removeCallbacks(timeout);
			if (!held) {
				held = true;
				hold();
			}
		}

		public synchronized void release() {
			handler.removeCallbacks(timeout);
			if (held) {
				held = false;
				letGo();
			}
		}

		public void start() {
			acquire();
		}

		public void finish() {
			release();
		}

		/** Holds the lock for millis, then lets it go. */
		public void schedule(long millis) {
			acquire();
			handler.postDelayed(timeout, millis);
		}

		public void cancel() {
			release();
		}
	}
}

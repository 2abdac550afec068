package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.common.utils.BackgroundExecutor;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Runs the cloud tasks one after the other, in the order they were added. A task that is still
 * waiting is replaced by a newer one of the same type for the same playlist. Each task asks for
 * the next when it has run (CloudSyncTask.run).
 */
public class CloudTaskScheduler {

	private static final CloudTaskScheduler INSTANCE = new CloudTaskScheduler();

	private final LinkedList<Entry> queue = new LinkedList<Entry>();
	private boolean running;

	private static class Entry {
		final int type;
		final int playlistId;
		final CloudSyncTask task;

		Entry(int type, int playlistId, CloudSyncTask task) {
			this.type = type;
			this.playlistId = playlistId;
			this.task = task;
		}
	}

	public static CloudTaskScheduler getInstance() {
		return INSTANCE;
	}

	public void addTask(int type, CloudSyncTask task) {
		addTask(type, -1, task);
	}

	public void addTask(int type, int playlistId, CloudSyncTask task) {
		boolean start;
		synchronized (this) {
			for (Iterator<Entry> it = queue.iterator(); it.hasNext(); ) {
				Entry waiting = it.next();
				if (waiting.type == type && waiting.playlistId == playlistId) {
					it.remove();
				}
			}
			queue.add(new Entry(type, playlistId, task));
			start = !running;
		}
		if (start) {
			runNext();
		}
	}

	/** Starts the next waiting task, or marks the scheduler idle when none waits. */
	public void runNext() {
		Entry next;
		synchronized (this) {
			next = queue.poll();
			running = next != null;
		}
		if (next != null) {
			BackgroundExecutor.getInstance().execute(next.task);
		}
	}
}

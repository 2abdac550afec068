/*
 * Timed fragment of type 0 marking online time; copy() cuts off the time so far as a separate
 * fragment and restarts this one at the same moment.
 */
package com.zaltatro.common.push.health;

import android.os.SystemClock;

public class OnlineFragment extends TimedEvent {

	// type 0: online
	public OnlineFragment() {
		super(0);
	}

	public OnlineFragment(long duration) {
		super(0, duration);
	}

	@Override
	public TimedEvent copy() {
		long now = SystemClock.elapsedRealtime();
		this.end(now);
		TimedEvent partial = new OnlineFragment(this.getDuration());
		partial.baseClock = this.baseClock;
		this.start(now,System.currentTimeMillis());
		return partial;
	}

}

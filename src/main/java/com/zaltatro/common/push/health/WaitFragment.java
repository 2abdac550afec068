/*
 * Timed fragment of type 1 marking waiting time; copy() splits off the time so far and restarts
 * this fragment, so periodic saves don't overlap.
 */
package com.zaltatro.common.push.health;

import android.os.SystemClock;

public class WaitFragment extends TimedEvent {

	// type 1: waiting
	public WaitFragment() {
		super(1);
	}

	public WaitFragment(long duration) {
		super(1, duration);
	}

	@Override
	public TimedEvent copy() {
		long now = SystemClock.elapsedRealtime();
		this.end(now);
		TimedEvent partial = new WaitFragment(this.getDuration());
		partial.baseClock = this.baseClock;
		this.start(now, System.currentTimeMillis());
		return partial;
	}

}

/*
 * Pairs an elapsed-since-boot reading with wall-clock time for one event.
 */
package com.zaltatro.common.push.health;

public class TimePoint {
	public long elapsedTime;
	public long curTime;

	public TimePoint(long elapsed, long time) {
		this.elapsedTime = elapsed;
		this.curTime = time;
	}
}

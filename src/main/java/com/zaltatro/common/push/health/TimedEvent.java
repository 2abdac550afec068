package com.zaltatro.common.push.health;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text form is "type:duration", plus ":" and baseClock as a date when baseClock > 0. parse reads
 * back only the type and the duration.
 */
public abstract class TimedEvent {

	private long startMillis;
	private long durationMillis;

	protected long baseClock;
	private int type;
	private boolean finished;

	public TimedEvent(int type) {
		this.type = type;
	}

	/**
	 * Already finished with startMillis 0, for events rebuilt from a stored duration.
	 */
	public TimedEvent(int type, long duration) {
		this.type = type;
		this.durationMillis = duration;
		finished = true;
	}

	public abstract TimedEvent copy();

	/**
	 * Restarts the event: clears finished and the duration and records both start clocks.
	 * 
	 * @param startMillis
	 *            start time from SystemClock.elapsedRealtime(), the clock end also takes
	 * @param startBaseClock
	 *            wall-clock start time from System.currentTimeMillis(), shown by toString
	 */
	public void start(long startMillis, long startBaseClock) {
		finished = false;
		this.startMillis = startMillis;
		this.baseClock = startBaseClock;
		durationMillis = 0;
	}

	public void end(long endMillis) {
		// Example: start(1000, …) then end(1500) gives 500. Without start the duration equals
		// endMillis.
		durationMillis = endMillis - startMillis;
		finished = true;
	}

	/**
	 * getDuration
	 * 
	 * @return long
	 */
	public long getDuration() {
		return durationMillis;
	}

	/**
	 * isFinished
	 * 
	 * @return boolean
	 */
	public boolean isFinished() {
		return finished;
	}

	public int getType() {
		return type;
	}

	/**
	 * toString
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		// The date contains colons, so it splits into extra pieces that parse ignores.
		if (baseClock > 0) {
			return getType() + ":" + getDuration() + ":"
					+ dateFormat.format(new Date(baseClock));
		} else {
			return getType() + ":" + getDuration();
		}
	}

	protected static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yy/MM/dd HH:mm:ss");

	/**
	 * parse
	 * 
	 * @param formatContent
	 *            parse
	 * @return TimedEvent
	 */
	public static TimedEvent parse(String formatContent) {
		// Returns null for empty text, unknown types, result codes other than 1 or 2, and bad
		// numbers.
		TimedEvent result = null;
		if (!TextUtils.isEmpty(formatContent)) {
			String[] splits = formatContent.split(":");
			if (splits != null && splits.length >= 2) {
				try {
					int type = Integer.valueOf(splits[0]);
					if (!TextUtils.isEmpty(splits[1])) {
						// Example: "2:500-1" gives type 2, duration 500 and result 1. Types 0 and
						// 1 use only the part before any "-".
						String[] dataSplites = splits[1].split("-");
						switch (type) {
						case 0:
							result = new OnlineFragment(Long
									.valueOf(dataSplites[0]));
							break;
						case 1:
							result = new WaitFragment(Long
									.valueOf(dataSplites[0]));
							break;
						case 2:
							if (dataSplites != null && dataSplites.length == 2) {
								if (!TextUtils.isEmpty(dataSplites[0])
										&& !TextUtils.isEmpty(dataSplites[1])) {
									int connectReslut = Integer
											.valueOf(dataSplites[1]);
									if (connectReslut == 1
											|| connectReslut == 2) {
										result = new ConnectTimedEvent(Long
												.valueOf(dataSplites[0]),
												connectReslut);
									}
								}

							}
							break;
						default:
							break;

						}
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}

		}
		return result;
	}

}

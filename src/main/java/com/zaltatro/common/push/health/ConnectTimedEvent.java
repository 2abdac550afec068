/*
 * Records a timed connection attempt of event type 2 together with its result code and writes it
 * as type:duration-result with an optional start date, the form TimedEvent.parse reads back for
 * results 1 and 2.
 */
package com.zaltatro.common.push.health;

import java.util.Date;

/**
 * 连接事件，带连接结果
 */
public class ConnectTimedEvent extends TimedEvent {

	private int connectResult;

	public ConnectTimedEvent() {
		super(2);
	}
	public ConnectTimedEvent(long duration, int connectResult) {
		super(2, duration);
		this.connectResult=connectResult;
	}
	
	public void setConnectResult(int connectResult) {
		this.connectResult = connectResult;
	}

	public int getConnectResult() {
		return connectResult;
	}

	/**
	 * toString
	 * 
	 * @return String
	 */
	@Override
	public String toString() {
		// For example, duration 500 and result 1 give "2:500-1" when no start time was set.
		if (baseClock > 0) {
			return getType() + ":" + getDuration() +"-"+connectResult+":"
					+ dateFormat.format(new Date(baseClock));
		} else {
			return getType() + ":" + getDuration()+"-"+connectResult;
		}
	}
	@Override
	public TimedEvent copy() {
		return null;
	}

}

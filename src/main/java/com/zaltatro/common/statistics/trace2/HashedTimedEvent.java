/*
 * Trace event carrying a StatRecord's id, name, destination and category, with a time value under
 * spt and a hash under sh. Every pair is written without checks, so function must be non-null
 * before recordLine runs.
 */
package com.zaltatro.common.statistics.trace2;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatRecord;

public class HashedTimedEvent extends TraceEvent {
	long time;
	StatRecord function;
	String hash;
	
	public HashedTimedEvent(Context context, long time, String hash, StatRecord function) {
		super(context);
		this.time = time;
		this.hash = hash;
		this.function = function;
	}

	@Override
	protected void assembleKeyValueList() {
		mKeyValueList.putInt("a", function.getId());
		mKeyValueList.put("b", function.getName());
		mKeyValueList.putLong("spt", time);
		mKeyValueList.put("sh", hash);
		mKeyValueList.put("ft", function.getDest());
		mKeyValueList.put("r", function.getCategory());
	}
}

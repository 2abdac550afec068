/*
 * Item event that appends a fixed ehc of "-1" after the base item pairs, plus a kw pair whenever
 * keyword is non-null.
 */
package com.zaltatro.common.statistics.trace2;

import android.content.Context;

import com.zaltatro.common.statistics.trace.TraceSource;

public class KeywordTraceEvent extends ItemTraceEvent {

	private String keyword;
	
	public KeywordTraceEvent(Context context, TraceSource item) {
		super(context, item);
	}

	@Override
	protected void assembleKeyValueList() {
		super.assembleKeyValueList();
		mKeyValueList.put("ehc", "-1");

		if (keyword != null)
			mKeyValueList.put("kw", keyword);
	}

}

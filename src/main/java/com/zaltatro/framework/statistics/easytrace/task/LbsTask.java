/*
 * Location trace event. The constructor copies coordinates and an address from a LocationInfo,
 * keeps the "0" defaults when that info is null, and logs the result. assembleKeyValueList writes
 * a fixed "a"/"b" pair, the three stored strings in svar2 to svar4, and a fixed ivar1.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.android.location.LocationCallbacks.LocationInfo;
import com.zaltatro.common.statistics.trace2.TraceEvent;
import com.zaltatro.common.utils.DebugLog;

public class LbsTask extends TraceEvent{
	/**
	 * Stored as strings; the numeric coordinates are converted by concatenating with "".
	 */
	private String longitude="0";
	private String latitude="0";
	private String detailAddress="0";
	
	public LbsTask(Context context, LocationInfo info) {
		super(context);
		if (info != null) {
			longitude=info.latitude+"";
			latitude=info.longitude+"";
			// Copied without a check, so a null address replaces the "0" default with null.
			detailAddress=info.address;
		}
		DebugLog.logInfo("jdoe", "Lbs trace task: "+"latitude@"+longitude
				+" "+"longitude@"+latitude+" "+"detailAddress@"+detailAddress);
	}

	@Override
	protected void assembleKeyValueList() {
		mKeyValueList.put("a", "33");
		mKeyValueList.put("b", "lbs");
		mKeyValueList.put("svar2", latitude);
		mKeyValueList.put("svar3", longitude);
		mKeyValueList.put("svar4", detailAddress);
		mKeyValueList.put("ivar1", "高德");
	}

}

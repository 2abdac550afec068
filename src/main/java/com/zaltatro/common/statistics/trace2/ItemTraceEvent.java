/*
 * Base event for statistics tied to one StatRecord item. Callers chain the setters, each of which
 * only stores its value and returns this. assembleKeyValueList later writes the item's id, name
 * and category, then each stored string that is non-empty, so unset or empty fields are left out.
 * The download and keyword events call it first and append their own pairs after it.
 */
package com.zaltatro.common.statistics.trace2;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.trace.StatRecord;

public class ItemTraceEvent extends TraceEvent {
	
	protected StatRecord mItem;
	protected String destination;
	protected String songName;
	protected String fileStatus;
	protected String source;
	protected String sourceAction;
	protected String hash;
	protected String sourceOrigin;
	protected String extraString1;
	protected String extraInt2;
	protected String extraInt4;
	protected String styleType;
	
	/**
	 * The destination starts as the item's own dest; a null item leaves it null, and the
	 * three-argument constructor replaces it with des.
	 */
	public ItemTraceEvent(Context context, StatRecord item) {
		super(context);
		mItem = item;
		if (mItem != null) {
			destination = mItem.getDest();
		}
	}
	
	public ItemTraceEvent(Context context, StatRecord item, String des) {
		this(context, item);
		destination = des;
	}
	
	public ItemTraceEvent setSource(String sour) {
		source = sour;
		return this;
	}
	
	public ItemTraceEvent setSn(String songname) {
		songName = songname;
		return this;
	}
	
	public ItemTraceEvent setSar(String action) {
		sourceAction = action;
		return this;
	}
	
	public ItemTraceEvent setFs(String status) {
		fileStatus = status;
		return this;
	}
	
	public ItemTraceEvent setSh(String h) {
		hash = h;
		return this;
	}
	
	public ItemTraceEvent setFt(String dest) {
		destination = dest;
		return this;
	}
	
	public ItemTraceEvent setSvar1(String extra) {
		extraString1 = extra;
		return this;
	}
	
	public ItemTraceEvent setIvar2(String int2) {
		extraInt2 = int2;
		return this;
	}

	public ItemTraceEvent setIvar4(String int4) {
		extraInt4 = int4;
		return this;
	}
	
	public ItemTraceEvent setFo(String origin) {
		sourceOrigin = origin;
		return this;
	}
	
	public ItemTraceEvent setSty(String type) {
		styleType = type;
		return this;
	}

	@Override
	protected void assembleKeyValueList() {
		// With a null item the a, b and r pairs are skipped, but the stored strings are still
		// written.
		if (mItem != null) {
			mKeyValueList.putInt("a", mItem.getId());
			mKeyValueList.put("b", mItem.getName());
			mKeyValueList.put("r", mItem.getCategory());
		}
		
		if (!TextUtils.isEmpty(destination))
			mKeyValueList.put("ft", destination);
		
		if (!TextUtils.isEmpty(source))
			mKeyValueList.put("fo", source);
		
		if (!TextUtils.isEmpty(songName))
			mKeyValueList.put("sn", songName);
		
		if (!TextUtils.isEmpty(sourceAction))
			mKeyValueList.put("sar", sourceAction);
		
		if (!TextUtils.isEmpty(fileStatus))
			mKeyValueList.put("fs", fileStatus);
		
		if (!TextUtils.isEmpty(hash))
			mKeyValueList.put("sh", hash);
		
		if (!TextUtils.isEmpty(extraString1))
			mKeyValueList.put("svar1", extraString1);
		if (!TextUtils.isEmpty(extraInt2))
			mKeyValueList.put("ivar2", extraInt2);
		if (!TextUtils.isEmpty(extraInt4))
			mKeyValueList.put("ivar4", extraInt4);
		
		// sourceOrigin goes under the same fo key as source and is put after it.
		if (!TextUtils.isEmpty(sourceOrigin))
			mKeyValueList.put("fo", sourceOrigin);
		
		if (!TextUtils.isEmpty(styleType))
			mKeyValueList.put("sty", styleType);
	}

}

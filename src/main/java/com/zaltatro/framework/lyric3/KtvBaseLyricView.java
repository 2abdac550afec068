/*
 * Adds KTV-style setters on top of the touch-enabled lyric view: row margin, which row holds the
 * playing line through StartOffsetMode, and a time window that is turned into a row cut range.
 * Line metrics are also exposed for callers.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.mode.StartOffsetMode;

public class KtvBaseLyricView extends EventLyricView {

	public KtvBaseLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KtvBaseLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}

	public void setCellRowMargin(float cellRowMargin) {
		setRowMargin(cellRowMargin);
	}

	/**
	 * This setter and the first-row setter both write the same mode, so whichever is called last
	 * wins, and passing false to either selects MIDDLE.
	 */
	public void setIsShowDynamicLyricSecondRow(boolean isShowDynamicLyricSecondRow) {
		if (isShowDynamicLyricSecondRow) {
			setStartOffsetMode(StartOffsetMode.SECOND);
		} else {
			setStartOffsetMode(StartOffsetMode.MIDDLE);
		}
	}
	
	public void setIsShowDynamicLyricFirstRow(boolean isShowDynamicLyricFirstRow) {
		if (isShowDynamicLyricFirstRow) {
			setStartOffsetMode(StartOffsetMode.FIRST);
		} else {
			setStartOffsetMode(StartOffsetMode.MIDDLE);
		}
	}
	
	/**
	 * Start 0 with end Integer.MAX_VALUE means the whole song and clears the cut. The times are
	 * always stored, but row indices are computed only when a lyric with rows is loaded.
	 */
	public void setCutTime(int startTime, int endTime) {
		if (startTime >= endTime) {
			throw new IndexOutOfBoundsException("startTime must smaller than endTime");
		}
		
		cutStartTime = startTime;
		cutEndTime = endTime;
		
		if (endTime == Integer.MAX_VALUE && startTime == 0) {
			this.setCutRange(-1, -1);
			return;
		}
		
		if (hasLyric && cellViews.size() > 0) {
			int startIndex = findIndexAtBegin(startTime);
			int endIndex = findIndexLoose(endTime);
			this.setCutRange(startIndex, endIndex);
		}
	}
	
	public void clearCutTime() {
		cutStartTime = -1;
		cutEndTime = -1;
		this.setCutRange(-1, -1);
	}

	public float getLineHeight() {
		return fontHeight;
	}
	
	public float getCellMargin() {
		return cellMargin;
	}
}

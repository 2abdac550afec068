/*
 * Narrows the single-cell view to a plain one-line display that has no enlarged playing cell, no
 * full draw, no scroll animation and no touch handling.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 普通的单行滚动的歌词view
 * 
 */
public class SingleLineLyricView extends SingleCellLyricView {

	public SingleLineLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSingleLine();
	}

	public SingleLineLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSingleLine();
	}

	private void initSingleLine() {
		setPlayCellBig(false);
	}
	
	@Override
	public boolean isUseFullDraw() {
		return false;
	}
	
	@Override
	protected boolean needsScrollAnimation() {
		return false;
	}
	
	/**
	 * Returning false makes every touch event go straight to super, so there is no dragging or
	 * flinging.
	 */
	@Override
	protected boolean canHandleTouch() {
		return false;
	}
}

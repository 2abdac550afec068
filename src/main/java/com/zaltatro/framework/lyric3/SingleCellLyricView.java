/*
 * Shows one lyric cell per screen by anchoring the playing row first, allowing one line per cell
 * and resizing cells to the view's height after every layout.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.mode.StartOffsetMode;

/**
 * 每一屏只有一个切子的歌词页面
 * 
 */
public class SingleCellLyricView extends EventLyricView {

	public SingleCellLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSingleCell();
	}

	public SingleCellLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSingleCell();
	}

	private void initSingleCell() {
		setStartOffsetMode(StartOffsetMode.FIRST);
		setMaxCellLine(1);
	}
	
	/**
	 * The cell height is set after the base layout, so each cell always fills the view's current
	 * height.
	 */
	@Override
	protected void onLyricLayout() {
		super.onLyricLayout();
		setCellHeight(getHeight());
	}
}

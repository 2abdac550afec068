/*
 * A lyric view that differs from its base only by choosing the FIRST start offset mode during
 * construction; the two-argument constructor passes a default style of 0.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.mode.StartOffsetMode;

/**
 * 桌面歌词：正在唱的一行在最上面
 */
public class DeskLyricView extends LyricView {

	public DeskLyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DeskLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStartOffsetMode(StartOffsetMode.FIRST);
	}
}

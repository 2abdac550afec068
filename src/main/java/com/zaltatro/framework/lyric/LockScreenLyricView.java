/*
 * Same setup as the full-screen view: the base lyric view with the MIDDLE start offset mode set in
 * the constructor, and a default style of 0 for the two-argument constructor.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.framework.lyric3.mode.StartOffsetMode;

/**
 * 锁屏歌词：正在唱的行居中
 */
public class LockScreenLyricView extends LyricView {

	public LockScreenLyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LockScreenLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStartOffsetMode(StartOffsetMode.MIDDLE);
	}
}

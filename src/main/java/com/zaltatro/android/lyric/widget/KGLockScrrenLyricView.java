/*
 * Sets up the lock-screen lyric view on LockScreenLyricView. The colors come from PlayerPrefs with
 * fixed fallbacks. The side paddings come from attributes. The text size and row margin are set to
 * 17 dp and 8 dp through setters. The message is empty and auto-grow is off.
 */
package com.zaltatro.android.lyric.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zaltatro.android.R;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.framework.lyric.LockScreenLyricView;

public class KGLockScrrenLyricView extends LockScreenLyricView {

	public KGLockScrrenLyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KGLockScrrenLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		frontColor = getFrontColor();
		backgroundColor = getBackgroundColor();
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LyricView);
		// leftPadding and rightPadding hold the padding as float px, 0 when absent.
		leftPadding = typedArray.getDimension(R.styleable.LyricView_leftPadding, 0);
		rightPadding = typedArray.getDimension(R.styleable.LyricView_rightPadding, 0);
		// The array is recycled right after the paddings are read. The color methods read only
		// PlayerPrefs, so they never need it.
		typedArray.recycle();
		
		// Both values are pixels from dipToPx. At density 2 this gives 34 px and 16 px.
		this.setTextSize(AppInfoUtils.dipToPx(context, 17F));
		this.setRowMargin(AppInfoUtils.dipToPx(context, 8F));
		initView();
		setDefaultMsg("");
		setAutoGrow(false);
	}

	@Override
	protected float getPaintOffset(Paint paint) {
		return 0;
	}

	/**
	 * A preference of 0 means unset and falls back to the literal. The same rule holds for the
	 * background color.
	 */
	private int getFrontColor() {
		int defaultColor = 0xFFFDFF4F;
		int color = PlayerPrefs.getInstance().getLyricFrontColor();
		if (color == 0) {
			color = defaultColor;
		}
		return color;
	}

	private int getBackgroundColor() {
		int defaultColor = 0xFFFFFFFF;

		int color = PlayerPrefs.getInstance().getLyricBackgroundColor();
		if (color == 0) {
			color = defaultColor;
		}
		return color;
	}
}

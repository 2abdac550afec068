/*
 * Sets up the slidable lyric view with fixed colors that are not read from attributes or prefs. It
 * uses a text size of 20 and a row margin of 3, and takes its side paddings from attributes. The
 * middle line is painted in the front color. The view moves through its RelativeLayout bottom
 * margin, and the inherited row limit is exposed.
 */
package com.zaltatro.android.lyric.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.android.R;
import com.zaltatro.framework.lyric.SlideLyricView;

public class KGSlideLyricView extends SlideLyricView {

	public KGSlideLyricView(Context context) {
		this(context, null);
	}

	public KGSlideLyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KGSlideLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		frontColor = getFrontColor();
		backgroundColor = getBackgroundColor();
		textSize = 20;
		rowMargin = 3;

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LyricView);
		// leftPadding and rightPadding give the padding in px, 0 when absent.
		leftPadding = typedArray.getDimension(R.styleable.LyricView_leftPadding, 0);
		rightPadding = typedArray.getDimension(R.styleable.LyricView_rightPadding, 0);
		typedArray.recycle();
		
		/*双语区域默认*/
		translationMode = 1;
		initView();
		// This runs after frontColor is assigned, so the middle line matches the lyric color.
		setMiddleLineColor(frontColor);
		setDefaultMsg(context.getString(R.string.appwidget_lrc));
	}

	private int getFrontColor() {
		return 0xFFFCFF15;
	}

	private int getBackgroundColor() {
		return 0xFFFFFFFF;
	}

	public int getScrollHeight() {
		// This requires RelativeLayout params. The scroll height is the bottom margin.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		return layoutParams.bottomMargin;
	}

	public void setScrollHeight(int scrollHeight) {
		// The margin is written back and a layout pass is requested so the view moves.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		layoutParams.bottomMargin = scrollHeight;
		setLayoutParams(layoutParams);
		requestLayout();
	}

	/**
	 * The inherited maxRows field is returned directly.
	 */
	public int getMaxRows() {
		return maxRows;
	}
}

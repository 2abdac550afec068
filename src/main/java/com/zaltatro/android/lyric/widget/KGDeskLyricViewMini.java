/*
 * Sets up a small lyric strip drawn by DeskLyricView with fixed sizing. It uses a text size of 14,
 * no side padding and a row margin of 3. The two colors come from the LyricView attributes,
 * highlighting is off and the shadow is cleared. The strip's vertical position is its bottom
 * margin in RelativeLayout params. Its usable width is the display width less two margin
 * dimensions.
 */
package com.zaltatro.android.lyric.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zaltatro.android.R;
import com.zaltatro.framework.lyric.DeskLyricView;

public class KGDeskLyricViewMini extends DeskLyricView {

	private TypedArray styledAttributes;

	public KGDeskLyricViewMini(Context context) {
		this(context, null);
	}

	public KGDeskLyricViewMini(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KGDeskLyricViewMini(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.LyricView);
		frontColor = getFrontColor();
		backgroundColor = getBackgroundColor();
		frontColor = getFrontColor();
		backgroundColor = getBackgroundColor();
		textSize = 14;
		rightPadding = 0;
		leftPadding = 0;
		rowMargin = 3;

		// initView runs only after every size and color field is set, since the base class builds
		// its drawing state from them.
		initView();
		setHightLight(false);
		getPen().setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		// The pen is painted in the background color. This is a second read of the TypedArray,
		// which is why recycle is left until the end of the constructor.
		getPen().setColor(getBackgroundColor());
		// This string is set as the default message for the view.
		setDefaultMsg(context.getString(R.string.appwidget_lrc));

		// Recycling must come after both color reads. Once recycled, the array must not be used.
		styledAttributes.recycle();
	}

	/**
	 * The lyricFrontColor attribute of LyricView. The literal is used when the attribute is absent
	 * or the array is null.
	 */
	private int getFrontColor() {
		if (styledAttributes != null)
			return styledAttributes.getColor(R.styleable.LyricView_lyricFrontColor, 0xFFFCFF15);
		return 0xFFFCFF15;
	}

	/**
	 * The lyricBackgroundColor attribute is read, with opaque white used when it is absent.
	 */
	private int getBackgroundColor() {
		if (styledAttributes != null)
			return styledAttributes.getColor(R.styleable.LyricView_lyricBackgroundColor, 0xffffffff);
		return 0xffffffff;
	}

	public int getScrollHeight() {
		// The parent must supply RelativeLayout params, or the cast fails. The scroll height is
		// simply the bottom margin.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		return layoutParams.bottomMargin;
	}

	public void setScrollHeight(int scrollHeight) {
		// The new bottom margin is written back through setLayoutParams, and requestLayout is
		// called so the parent moves the view.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		layoutParams.bottomMargin = scrollHeight;
		setLayoutParams(layoutParams);
		requestLayout();
	}


	@Override
	public float getContentWidth() {
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// The width is the display width less the mini-lyric left and right margins. For example,
		// 1080 - 40 - 40 = 1000.
		int width = windowManager.getDefaultDisplay().getWidth();
		int leftDelta=getResources().getDimensionPixelSize(com.zaltatro.shiqu.R.dimen.player_mini_lyric_margin_left);
		int rightDelta=getResources().getDimensionPixelSize(com.zaltatro.shiqu.R.dimen.player_mini_lyric_margin_right);
		return width-rightDelta-leftDelta;
	}
}

/*
 * RelativeLayout that resets its background to the transparent color resource on every drawable
 * state change while enable is true, so pressing shows no highlight.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.AppResources;

/**
 * 对RelativeLayout的封装，状态变化时背景保持透明
 *
 */

public class KGPressedTransRelativeLayout extends AbsPressedReLayout{

	public KGPressedTransRelativeLayout(Context context) {
		super(context);
	}
	
	public KGPressedTransRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public KGPressedTransRelativeLayout(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void changeDrawableState() {
		super.changeDrawableState();
		setBackgroundColor(this.getResources().getColor(AppResources.ColorIds.transparent));
		invalidate();
	}

	/**
	 * Setting false skips the reset, so a background set elsewhere then stays in place.
	 */
	@Override
	public void setEnable(boolean b) {
		this.enable = b;
	}

}

/*
 * RelativeLayout that paints a faint white background while pressed and a fully transparent white
 * one otherwise, both built by ColorUtils.withAlpha from opaque white. It reacts only to the
 * pressed state, not to selection or focus, and only while enable is true.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.effect.ColorUtils;

/**
 * 对RelativeLayout的封装，当按下时背景为半透明白色
 * @see KGPressedWhitePressTransRelativeLayout
 * @see KGPressedTopTipTransReLayout
 * @see KGPressedBlackTransReLayout
 */
public class KGPressedWhiteTransReLayout extends AbsPressedReLayout {

	public KGPressedWhiteTransReLayout(Context context) {
		super(context);
	}
	
	public KGPressedWhiteTransReLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public KGPressedWhiteTransReLayout(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void changeDrawableState() {
		boolean state = isPressed();
		int whiteColor = Color.parseColor("#ffffff");
		if(!state){
			// Alpha 0.0 here against 0.1 when pressed keeps both states on the same white,
			// differing only in opacity.
			setBackgroundColor(ColorUtils.withAlpha(whiteColor, 0.0f));
			
			
		}else{
			setBackgroundColor(ColorUtils.withAlpha(whiteColor, 0.1f));
		}
	}

	@Override
	public void setEnable(boolean b) {
		this.enable = b;
	}

}

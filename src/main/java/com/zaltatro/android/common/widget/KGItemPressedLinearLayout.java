/*
 * Darkens a linear layout slightly while it is pressed by recoloring its background on each
 * drawable state change, unless the effect has been turned off.
 */
package com.zaltatro.android.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.effect.ColorUtils;

public class KGItemPressedLinearLayout extends LinearLayout {
	
	private boolean pressedEffectEnabled = true;

	public KGItemPressedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public KGItemPressedLinearLayout(Context context,
								  AttributeSet attrs,
								  int defStyle) {
		super(context, attrs, defStyle);
	}

	private void updateBackgroundColor(){
		boolean isPressed = isPressed();
		int c = 0;
		// Black at 0.06 alpha while pressed, alpha 0 otherwise.
		if(isPressed)
			c = ColorUtils.withAlpha(Color.parseColor("#000000"),  0.06f);
		else
			c = ColorUtils.withAlpha(Color.parseColor("#000000"),  0.0f);
		// setBackgroundColor puts a plain color in place of any non-color background, so a
		// background drawable set in layout is replaced once this runs.
		setBackgroundColor(c);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if(this.pressedEffectEnabled)
			updateBackgroundColor();
	}

	/**
	 * Disabling stops further updates; the background keeps whatever color was last set.
	 */
	public void setStateChangedEnable(boolean enable) {
		this.pressedEffectEnabled = enable;
	}
}

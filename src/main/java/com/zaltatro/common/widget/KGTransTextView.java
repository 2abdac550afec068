/*
 * Text view whose whole-view alpha follows its state: pressedAlpha while pressed, focused or
 * selected, and normalAlpha otherwise, with 0.3 and 1 as defaults.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class KGTransTextView extends TextView {

	private float normalAlpha = 1F;

	private float pressedAlpha = 0.3F;

	public KGTransTextView(Context context) {
		super(context);
	}

	public KGTransTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KGTransTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置正常状态的透明度
	 * 
	 * @param alpha
	 */
	public void setNormalAlpha(float alpha) {
		// Only stored here; like setPressedAlpha, the new value shows at the next
		// drawableStateChanged call, not immediately.
		this.normalAlpha = alpha;
	}

	/**
	 * 设置选中状态的透明度
	 * 
	 * @param alpha
	 */
	public void setPressedAlpha(float alpha) {
		this.pressedAlpha = alpha;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Any one of the three states is enough to pick pressedAlpha.
		setAlpha(isPressed() || isFocused() || isSelected() ? pressedAlpha : normalAlpha);
	}
}

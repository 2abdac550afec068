/*
 * Forwards this layout's pressed state to the ImageButton and TextView views inside it, at any
 * depth. The forwarding runs on every drawable-state change while the enable flag is set. The same
 * flag makes the layout intercept every touch, so children never get touches and the layout alone
 * becomes pressed. Clearing the flag through setStateChangedEnable stops both the forwarding and
 * the interception.
 */
package com.zaltatro.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class KGPressedInnerRelativeLayout extends RelativeLayout {

	/**
	 * Controls both the forwarding of the pressed state and the interception of touches; true by
	 * default.
	 */
	private boolean enable = true;

	public KGPressedInnerRelativeLayout(Context context) {
		super(context);
	}

	public KGPressedInnerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public KGPressedInnerRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Walks the children recursively, so nested groups are reached. A Button matches the TextView
	 * branch. Views that are neither ImageButton, TextView nor ViewGroup keep their own state.
	 */
	private void changeDrableState(ViewGroup viewGroup) {
		final boolean pressed = isPressed();
		final int count = viewGroup.getChildCount();
		if (count == 0) {
			return;
		}

		for (int i = 0; i < count; i++) {
			if (viewGroup.getChildAt(i) instanceof ImageButton) {
				ImageButton button = (ImageButton) viewGroup.getChildAt(i);
				button.setPressed(pressed);
			} else if (viewGroup.getChildAt(i) instanceof TextView) {
				TextView textview = (TextView) viewGroup.getChildAt(i);
				textview.setPressed(pressed);
			} else if (viewGroup.getChildAt(i) instanceof ViewGroup) {
				changeDrableState((ViewGroup) viewGroup.getChildAt(i));
			}
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (enable) {
			changeDrableState(this);
		}
	}

	public void setStateChangedEnable(boolean b) {
		enable = b;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends the whole gesture to this layout's own onTouchEvent, so its pressed
		// state drives the children. Returning false lets children handle touches normally.
		return enable;
	}
}

/*
 * A LinearLayout that copies its own pressed state down to nested ImageButton and TextView
 * descendants whenever its drawable state changes, walking nested ViewGroups recursively. While
 * enabled, it also intercepts every touch event, so the layout itself takes the touches.
 * setStateChangedEnable turns both behaviors off together.
 */
package com.zaltatro.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.DebugLog;

public class KGPressedInnerLinearLayout extends LinearLayout {

	private boolean enable = true;
	
	public KGPressedInnerLinearLayout(Context context) {
		super(context);
	}

	public KGPressedInnerLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public KGPressedInnerLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private static final String TAG = "KGPressedInnerLinearLayout";

	private void changeDrableState(ViewGroup vg) {
		// The pressed state of this layout, not of vg, is read at every level of recursion, so all
		// descendants get the same value.
		boolean isPressed = isPressed();
		DebugLog.logInfo(TAG, "pressed: " + isPressed);
		int childCount = vg.getChildCount();
		if (childCount == 0) {
			return;
		}

		for (int i = 0; i < childCount; i++) {
			// ImageButton is checked first; Button and other TextView subclasses fall into the
			// TextView branch, and children that are neither TextView, ImageButton nor ViewGroup
			// are skipped.
			if (vg.getChildAt(i) instanceof ImageButton) {
				ImageButton ib = (ImageButton)vg.getChildAt(i);
				ib.setPressed(isPressed);
			} else if (vg.getChildAt(i) instanceof TextView) {
				TextView tv = (TextView)vg.getChildAt(i);
				tv.setPressed(isPressed);
			} else if (vg.getChildAt(i) instanceof ViewGroup){
				changeDrableState((ViewGroup)vg.getChildAt(i));
			}
		}
	}
	
	
	
	@Override
	protected void drawableStateChanged() {
		DebugLog.logInfo(TAG, "drawableStateChanged");
		super.drawableStateChanged();
		if (enable) {
			changeDrableState(this);
		}
	}
	
	public void setStateChangedEnable(boolean enable) {
		this.enable = enable;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// Returning true takes every touch from the children, so only this layout gets pressed;
		// returning false lets events reach the children normally.
		return enable;
	}

}

/*
 * RelativeLayout that sets its alpha to 0.3 while pressed, selected or focused and to 1.0
 * otherwise, gated by the base class's enable flag.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

/**
 * 对RelativeLayout的封装，按下、选中或获得焦点时变为半透明
 * @see KGPressedWhiteTransReLayout
 * @see KGPressedTopTipTransReLayout
 * @see KGPressedBlackTransReLayout
 * */

public class KGPressedWhitePressTransRelativeLayout extends AbsPressedReLayout{

	public KGPressedWhitePressTransRelativeLayout(Context context) {
		super(context);
	}
	
	public KGPressedWhitePressTransRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public KGPressedWhitePressTransRelativeLayout(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void changeDrawableState() {
		// Any one of the three states is enough, so a selected item stays faded after the finger
		// lifts.
		boolean state = isPressed()||isSelected()||isFocused();
		if(!state){
			setAlpha(1.0f);
		}else{
			setAlpha(0.3f);
		}
	}

	@Override
	public void setEnable(boolean b) {
		this.enable = b;
	}
	

}

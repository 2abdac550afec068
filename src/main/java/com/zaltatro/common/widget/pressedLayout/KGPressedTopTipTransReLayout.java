/*
 * RelativeLayout that shows the skin's BOLD_LINE color when idle and the PRIMARY_TEXT color passed
 * through ColorUtils.withAlpha with 0.1 when pressed. It does not implement SkinWidget, so colors
 * are re-read only when the drawable state changes.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.effect.ColorUtils;

/**
 * 对RelativeLayout的封装，当按下时颜色渐变
 *
 */

public class KGPressedTopTipTransReLayout extends AbsPressedReLayout{

	public KGPressedTopTipTransReLayout(Context context) {
		super(context);
	}
	
	public KGPressedTopTipTransReLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public KGPressedTopTipTransReLayout(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void changeDrawableState() {
		super.changeDrawableState();
		boolean state = isPressed();
		if(!state){
        	setBackgroundColor(SkinManager.getInstance().getColor(SkinColorType.BOLD_LINE));
			
		}else{
        	setBackgroundColor(ColorUtils.withAlpha(SkinManager.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.1f));

		}
    	
	}

	/**
	 * Stores the flag the base drawableStateChanged checks; false stops the background from
	 * following the pressed state.
	 */
	@Override
	public void setEnable(boolean b) {
		this.enable = b;
	}

}

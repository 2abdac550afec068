/*
 * LinearLayout that lowers its whole alpha, children included, to 0.3 while pressed, selected or
 * focused and restores 1.0 otherwise. It extends LinearLayout directly, so unlike the AbsPressed
 * layouts it has no enable flag to stop this.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.widget.SkinWidget;

/**
 * 对LinearLayout的封装，按下、选中或获得焦点时变为半透明
 *
 */

public class KGPressedTransLinearLayout extends LinearLayout implements SkinWidget{
	public KGPressedTransLinearLayout(Context context) {
		super(context);
	}
	
	public KGPressedTransLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KGPressedTransLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void changeDrawableState() {
		boolean state = isPressed()||isSelected()||isFocused();
    	if(!state){
    		this.setAlpha(1.0f);
    	}else{
    		this.setAlpha(0.3f);
    	}
    }
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		changeDrawableState();
	}

	/**
	 * Empty, since the look depends only on alpha and not on skin colors.
	 */
	@Override
	public void updateSkin() {
	}
}

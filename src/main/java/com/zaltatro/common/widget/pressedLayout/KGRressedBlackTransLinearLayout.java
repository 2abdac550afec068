/*
 * LinearLayout that uses the skin's list-selected color as background while pressed or selected
 * and transparent otherwise. The base class triggers changeDrawableState on state changes while
 * enable is true, and updateSkin calls it directly, skipping that check, after a skin change.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;

/**
 * 对LinearLayout封装，当按下和选中时颜色渐变
 */

public class KGRressedBlackTransLinearLayout extends AbsPressedLinearLayout implements SkinWidget{
	public KGRressedBlackTransLinearLayout(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public KGRressedBlackTransLinearLayout(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
	}

	public KGRressedBlackTransLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void changeDrawableState() {
		super.changeDrawableState();
		// Selection counts too, unlike KGPressedBlackTransReLayout, so a selected item keeps the
		// highlight after the finger lifts.
		boolean state = isPressed() || isSelected();
		int selectedColor = SkinManager.getInstance().getColor("skin_list_selected", AppResources.ColorIds.skin_list_selected);
        if(!state){
        	setBackgroundColor(Color.TRANSPARENT);
			
		}else{
        	setBackgroundColor(selectedColor);

		}
	}

	@Override
	public void setEnable(boolean b) {
		this.enable = b;
	}

	@Override
	public void updateSkin() {
		changeDrawableState();
	}
}

/*
 * Tints the tab button with the skin's TAB color through setColorFilter each time updateSkin runs.
 * The constructors apply no tint, so the first color appears only after the first updateSkin call.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.widget.KGTransImageButton;

/**
 * 页签按钮
 */
public class SkinBasicTabBtn extends KGTransImageButton implements SkinWidget {

	public SkinBasicTabBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SkinBasicTabBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void updateSkin() {
		int color = SkinManager.getInstance().getColor(SkinColorType.TAB);
		setColorFilter(color);
	}
}

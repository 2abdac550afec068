/*
 * Tints the title-bar button with the skin's TITLE color each time updateSkin runs. The
 * constructors apply no tint, so the first color appears only after the first updateSkin call.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.widget.KGTransImageButton;

/**
 * 标题栏按钮
 */
public class SkinBasicTitleBtn extends KGTransImageButton implements
		SkinWidget {

	public SkinBasicTitleBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinBasicTitleBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void updateSkin() {
		int color = SkinManager.getInstance().getColor(SkinColorType.TITLE);
		setColorFilter(color);
	}

}

/*
 * Tints the button with the skin's BASIC_WIDGET color each time updateSkin runs. None of the three
 * constructors applies a tint, so the button keeps its own colors until the first updateSkin.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.widget.KGTransImageButton;

public class SkinBasicTransBtn extends KGTransImageButton implements SkinWidget {

	public SkinBasicTransBtn(Context context) {
		super(context);
	}

	public SkinBasicTransBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinBasicTransBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void updateSkin() {
		int color = SkinManager.getInstance().getColor(
				SkinColorType.BASIC_WIDGET);
		setColorFilter(color);

	}

}

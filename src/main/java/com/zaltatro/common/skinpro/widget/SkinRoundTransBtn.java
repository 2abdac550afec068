/*
 * Button built on SkinBasicTransBtn whose background is a filled oval in the skin's COMMON_WIDGET
 * color. The oval is built in every constructor and again on each skin update.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

/**
 * 支持换肤的圆按钮，背景是通过shape提供
 * 
 */
public class SkinRoundTransBtn extends SkinBasicTransBtn implements
		SkinWidget {

	public SkinRoundTransBtn(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		setupRoundBackground();
	}

	public SkinRoundTransBtn(Context context) {
		super(context);
		setupRoundBackground();
	}

	public SkinRoundTransBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupRoundBackground();
	}

	private void setupRoundBackground() {
		int common = SkinManager.getInstance().getColor(
				SkinColorType.COMMON_WIDGET);
		GradientDrawable normal = new GradientDrawable();
		normal.setShape(GradientDrawable.OVAL);
		normal.setCornerRadius(getWidth() / 2);
		normal.setColor(common);
		// A new drawable is made each time, so a skin change never alters a background another
		// view holds.
		setBackgroundDrawable(normal);

	}

	@Override
	public void updateSkin() {
		setupRoundBackground();
	}

	/**
	 * Always returns false, so any code that checks isSelected() on this button treats it as never
	 * selected.
	 */
	@Override
	public boolean isSelected() {
		return false;
	}
}

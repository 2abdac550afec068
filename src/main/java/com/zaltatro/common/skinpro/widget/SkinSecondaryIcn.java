/*
 * Image button whose image is tinted with the skin's SECONDARY_TEXT color in every state.
 * updateSkin rebuilds the filter, and each drawable-state change reapplies that same filter to the
 * view.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

/**
 * 支持换肤的图标，底图使用 secondary_text 色
 * 
 */
public class SkinSecondaryIcn extends ImageButton implements SkinWidget {

	/**
	 * Null until updateSkin runs, so state changes before it set a null filter on the view.
	 */
	private ColorFilter colorFilter;

	public SkinSecondaryIcn(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinSecondaryIcn(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initColors() {
		int commonWidget = SkinManager.getInstance().getColor(
				SkinColorType.SECONDARY_TEXT);
		colorFilter = SkinManager.getInstance().getColorFilter(commonWidget);
	}

	private void applyColorFilter() {
		setColorFilter(colorFilter);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyColorFilter();
	}

	@Override
	public void updateSkin() {
		initColors();
		applyColorFilter();
	}
}

/*
 * Tints a text view's compound drawables with the skin's PRIMARY_TEXT color and switches to
 * HEADLINE_TEXT while pressed, selected or focused. updateSkin rebuilds both filters and repaints.
 * State changes reuse the cached filters.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

/**
 * Description: 用于主标题字体的 drawable
 */
public class SkinPrimaryIconText extends TextView implements SkinWidget {

	/**
	 * Null until updateSkin runs, so state changes before the first skin pass clear any filter.
	 */
	private ColorFilter normalFilter;
	private ColorFilter pressedFilter;
	private Drawable[] compoundDrawables;

	public SkinPrimaryIconText(Context context) {
		super(context);
	}

	public SkinPrimaryIconText(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinPrimaryIconText(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initColors() {
		int normal = SkinManager.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
		int pressed = SkinManager.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
		normalFilter = SkinManager.getInstance().getColorFilter(normal);
		pressedFilter = SkinManager.getInstance().getColorFilter(pressed);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateDrawableColors();
	}

	private void updateDrawableColors() {
		// Fetched fresh on each pass so drawables set since the last update are tinted too. The
		// array holds left, top, right and bottom, and null sides are skipped.
		compoundDrawables = getCompoundDrawables(); // 左上右下
		for (Drawable drawable : compoundDrawables) {
			if (drawable != null) {
				drawable = drawable.mutate();
				drawable.setColorFilter((isPressed() || isSelected() || isFocused()) ? pressedFilter
						: normalFilter);
			}
		}
	}

	@Override
	public void updateSkin() {
		initColors();
		updateDrawableColors();
	}
}

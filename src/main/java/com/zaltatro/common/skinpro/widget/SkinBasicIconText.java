/*
 * Tints the text view's compound drawables with the BASIC_WIDGET color when idle and COMMON_WIDGET
 * while pressed, selected or focused. updateSkin captures the drawables and builds both filters.
 * Each state change then re-applies the filter for the current state to every non-null drawable.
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
 * 统一按状态为复合图标换色的文本
 */
public class SkinBasicIconText extends TextView implements SkinWidget {

	private ColorFilter normalFilter;
	private ColorFilter pressedFilter;
	/**
	 * A snapshot taken in loadFilters. Drawables set later stay untinted until updateSkin runs
	 * again. Before the first run the array is null, so state changes tint nothing.
	 */
	private Drawable[] drawables;

	private void loadFilters() {
		drawables = this.getCompoundDrawables();

		int normalColor = SkinManager.getInstance().getColor(
				SkinColorType.BASIC_WIDGET);
		int pressedColor = SkinManager.getInstance().getColor(
				SkinColorType.COMMON_WIDGET);
		normalFilter = SkinManager.getInstance().getColorFilter(normalColor);
		pressedFilter = SkinManager.getInstance().getColorFilter(pressedColor);
	}

	public SkinBasicIconText(Context context) {
		super(context);
	}

	public SkinBasicIconText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinBasicIconText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyFilterToDrawables();
	}

	private void applyFilterToDrawables() {
		if (drawables != null) {
			for (Drawable drawable : drawables) {
				if (drawable != null) {
					// mutate keeps the tint from spreading to other views that share these
					// drawables.
					drawable = drawable.mutate();
					// The state check runs once per drawable, but every drawable gets the same
					// filter.
					drawable.setColorFilter(!(isPressed() || isSelected() || isFocused()) ? normalFilter
							: pressedFilter);
				}
			}
		}
	}

	@Override
	public void updateSkin() {
		loadFilters();
		applyFilterToDrawables();
	}
}

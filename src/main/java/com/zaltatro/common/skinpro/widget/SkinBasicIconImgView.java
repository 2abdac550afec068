/*
 * Tints the image view with the skin's BASIC_WIDGET color when idle and COMMON_WIDGET while
 * pressed, selected or focused. Both constructors call updateSkin, so the filters exist from
 * creation. drawableStateChanged then picks between them on each state change.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

/**
 * 主体风格相关被换色的图片
 * 
 */
public class SkinBasicIconImgView extends ImageView implements SkinWidget {

	private ColorFilter normalFilter;
	private ColorFilter pressedFilter;

	private void loadFilters() {
		int normalColor = SkinManager.getInstance().getColor(
				SkinColorType.BASIC_WIDGET);
		int pressedColor = SkinManager.getInstance().getColor(
				SkinColorType.COMMON_WIDGET);

		normalFilter = SkinManager.getInstance().getColorFilter(normalColor);
		pressedFilter = SkinManager.getInstance()
				.getColorFilter(pressedColor);
	}

	/**
	 * Public, so callers can re-apply the tint for the current state without reloading the
	 * filters.
	 */
	public void applyFilter() {
		ColorFilter filter = (!(isPressed() || isSelected() || isFocused())) ? normalFilter
				: pressedFilter;
		this.setColorFilter(filter);
	}

	public SkinBasicIconImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Loads the filters right away, so the view is tinted before any skin change reaches it.
		updateSkin();
	}

	public SkinBasicIconImgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		updateSkin();
	}

	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		applyFilter();
	}

	@Override
	public void updateSkin() {
		loadFilters();
		applyFilter();
	}
}

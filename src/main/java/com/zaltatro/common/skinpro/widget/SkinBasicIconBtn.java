/*
 * Tints the image button with one filter when idle and another while pressed, selected or focused.
 * updateSkin loads the two filters from the skin's BASIC_WIDGET and COMMON_WIDGET colors.
 * setSkinColorTypes swaps in filters for any two color types until the next updateSkin restores
 * the defaults. refreshOnStateChange decides whether state changes switch filters, and every
 * constructor sets it to true.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

/**
 * 按状态换色的按钮，状态改变时是否刷新可配置
 */
public class SkinBasicIconBtn extends ImageButton implements SkinWidget {

	/**
	 * 通知drawableStateChange是否刷新
	 */
	private boolean refreshOnStateChange;
	/**
	 * Null until updateSkin or setSkinColorTypes runs. Calling applyFilter before then clears any
	 * tint through setColorFilter(null).
	 */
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

	private void applyFilter() {
		ColorFilter filter = (!(isPressed() || isSelected() || isFocused())) ? normalFilter
				: pressedFilter;
		this.setColorFilter(filter);
	}

	public SkinBasicIconBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		refreshOnStateChange = true;
	}

	public SkinBasicIconBtn(Context context) {
		super(context);
		refreshOnStateChange = true;
	}

	public SkinBasicIconBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshOnStateChange = true;
	}

	/**
	 * With refresh set to false, the filter stays whatever was last applied, even as the button is
	 * pressed or released.
	 */
	public void setRefreshOnDrawableStateChanged(boolean refresh) {
		this.refreshOnStateChange = refresh;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (refreshOnStateChange) {
			applyFilter();
		}
	}

	@Override
	public void updateSkin() {
		loadFilters();
		applyFilter();

	}
	
	/**
	 * These filters are replaced on the next updateSkin, so a custom pair must be set again after
	 * each skin change.
	 */
	public void setSkinColorTypes(SkinColorType normalColorType, SkinColorType pressedColorType)
	{
		int normalColor = SkinManager.getInstance().getColor(normalColorType);
		int pressedColor = SkinManager.getInstance().getColor(pressedColorType);

		normalFilter = SkinManager.getInstance().getColorFilter(normalColor);
		pressedFilter = SkinManager.getInstance()
				.getColorFilter(pressedColor);
		this.applyFilter();
	}
}

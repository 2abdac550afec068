/*
 * Gives the button a rounded, solid background in the skin's COMMON_WIDGET color and drops it to
 * 30% opacity while pressed, selected or focused. Every constructor builds the background at once,
 * and updateSkin rebuilds it with the current color.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.utils.AppInfoUtils;

/**
 * 圆角背景Button
 */
public class SkinButtonCornerView extends Button implements SkinWidget {

	public SkinButtonCornerView(Context context) {
		super(context);
		applyBackground();
	}

	public SkinButtonCornerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyBackground();
	}
	

	public SkinButtonCornerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyBackground();
	}

	/**
	 * 根据按钮状态应用透明度
	 */
	private void applyPressAlpha() {
		// Alpha applies to the whole button, its text included.
		setAlpha(!(isPressed() || isSelected() || isFocused()) ? 1.0f : 0.3f);
	}


	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		applyPressAlpha();
	}
	
	private void applyBackground() {
		// In the layout editor preview the skin manager is not consulted, and the default
		// background stays.
		if (isInEditMode()) {
			return;
		}
		// The 5 dp radius goes through AppInfoUtils.dpToPx because setCornerRadius takes pixels.
		int corner = AppInfoUtils.dpToPx(getContext(), 5.0f);
		// 根据公用色生成圆角背景

		int pressedColor = SkinManager.getInstance().getColor(
				SkinColorType.COMMON_WIDGET);

		GradientDrawable pressedDrawable = new GradientDrawable();
		pressedDrawable.setShape(GradientDrawable.RECTANGLE);
		pressedDrawable.setCornerRadius(corner);
		pressedDrawable.setColor(pressedColor);
		// Each call sets a new drawable in place of the previous one, so the old color does not
		// linger after a skin change.
		setBackgroundDrawable(pressedDrawable);
	}

	@Override
	public void updateSkin() {
		applyBackground();
	}

}

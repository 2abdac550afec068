/*
 * Text view that tints all four compound drawables with a skin color and, while pressed, focused
 * or selected, dims them and switches the text to a pressed variant of its skin text color.
 * setupView supplies the pressed alpha, fallback colors and skin color names, and captures the
 * compound drawables. Skin updates resolve the colors again through SkinManager and reapply the
 * state; they do nothing while no drawable array has been captured.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.effect.ColorUtils;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;

public class SkinCompoundDrawableTextView extends TextView implements SkinWidget {

	/**
	 * 按钮在按下或者被选中状态下的透明度 alphapertcent
	 */
	private float alphaFactor;
	/**
	 * Fallback text color used when textColorStr has no skin entry; skinTextColor and
	 * skinPressedTextColor hold the resolved results.
	 */
	private int textColor;
	private int skinTextColor;
	private int skinPressedTextColor;
	private String textColorStr;

	private String normalStr;
	private int normalColor;

	private ColorFilter mNormalColorFilter;
	/**
	 * Captured array in left, top, right, bottom order; drawables set later are not tinted until
	 * setupView captures them again.
	 */
	private Drawable[] mDrawable;

	public SkinCompoundDrawableTextView(Context context) {
		this(context, null);
	}

	public SkinCompoundDrawableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SkinCompoundDrawableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setupView(float alphaPressed, int color, String colorName, int textColorRessource,
			String textColorStr) {
		alphaFactor = alphaPressed;
		normalColor = color;
		normalStr = colorName;
		textColor = textColorRessource;
		this.textColorStr = textColorStr;
		mDrawable = getCompoundDrawables();
		refreshColor();
		changeDrawableState();
	}

	/**
	 * 刷系统默认的状态
	 */
	private void refreshColor() {
		int normalColor2 = SkinManager.getInstance().getColor(normalStr, normalColor);
		skinTextColor = SkinManager.getInstance().getColor(textColorStr, textColor);
		// The pressed text color is derived from the skin text color and alphaFactor, so it is
		// recomputed here whenever colors are resolved again.
		skinPressedTextColor = ColorUtils.withAlpha(skinTextColor, alphaFactor);
		mNormalColorFilter = SkinManager.getInstance().getColorFilter(normalColor2);
		for (Drawable drawable : mDrawable) {
			if (null != drawable) {
				drawable.mutate().setColorFilter(mNormalColorFilter);
			}
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		changeDrawableState();
	}

	/**
	 * 设置特殊图片状态机效果
	 */
	private void changeDrawableState() {
		// Lazy fill covers state changes that arrive before setupView.
		if (mDrawable == null) {
			mDrawable = getCompoundDrawables();
		}

		for (Drawable drawable : mDrawable) {
			if (null != drawable) {
				boolean stateChange = false;
				if (isPressed() || isFocused() || isSelected()) {
					stateChange = true;
				}

				// Example: alphaFactor 0.3 gives (int)(255*0.3)=76 in the pressed states and 255
				// otherwise.
				int alpha = (int) (255 * (stateChange ? alphaFactor : 1));
				drawable.mutate().setAlpha(alpha);

				// This sits inside the loop, so a view with no compound drawables never switches
				// its text color.
				setTextColor(stateChange ? skinPressedTextColor : skinTextColor);
			}
		}

	}

	@Override
	public void updateSkin() {
		if (mDrawable != null) {
			refreshColor();
			changeDrawableState();
		}
	}
}

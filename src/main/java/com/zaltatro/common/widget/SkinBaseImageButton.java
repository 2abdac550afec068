/*
 * Image view that tints its drawable with a skin color and dims it while pressed, focused or
 * selected. The tint is looked up in SkinManager by the color name normalStr, falling back to
 * normalColor, and is set as a color filter on the mutated drawable so other users of the same
 * resource keep their look. Alpha is 255 times alphaFactorPressed in those states, or 255
 * otherwise, then scaled by alphaFactor. Tint and alpha are applied from XML attributes in the
 * constructor, again from setupView and on each skin update; alpha alone is reapplied on each
 * drawable-state change.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;
import com.zaltatro.common.utils.DebugLog;

public class SkinBaseImageButton extends ImageView implements SkinWidget {

	/**
	 * 按钮在所有状态下的透明度系数
	 */
	private float alphaFactor;

	/**
	 * 按钮在按下或者被选中状态下的透明度
	 */
	private float alphaFactorPressed;

	/**
	 * 皮肤上的正常状态色值
	 */
	private String normalStr;

	/**
	 * 没拿到normalStr时的备用颜色
	 */
	private int normalColor;
	/** 正常状态的颜色过滤器 */
	private ColorFilter mNormalColorFilter;
	/**
	 * Cached from getDrawable by refreshColor and updateSkin; changeDrawableState works on this
	 * field rather than calling getDrawable.
	 */
	private Drawable drawable;

	public SkinBaseImageButton(Context context) {
		this(context, null);
	}

	public SkinBaseImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SkinBaseImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray array = context.obtainStyledAttributes(attrs,
				AppResources.Styleable.SkinImageButton, defStyle, 0);
		// Attribute defaults: alphaFactor 1 and alphaFactorPressed 0.3.
		alphaFactor = array
				.getFloat(AppResources.Styleable.SkinImageButton_alphaFactor, 1.0f);
		alphaFactorPressed = array.getFloat(
				AppResources.Styleable.SkinImageButton_alphaFactorPressed, 0.3f);

		normalColor = array.getInt(AppResources.Styleable.SkinImageButton_normalColor, 0);

		normalStr = array.getString(AppResources.Styleable.SkinImageButton_normalStr);

		// refreshColor must come first, because it fills the drawable field that
		// changeDrawableState checks; the array is recycled only after every value has been read
		// from it.
		refreshColor();
		changeDrawableState();
		array.recycle();
	}

	/**
	 * Replaces the pressed alpha, fallback color and color name, loads the image, then tints it
	 * and applies alpha again; alphaFactor keeps its XML value.
	 */
	public void setupView(int resId, float alphaPressed, int color, String colorName) {

		alphaFactorPressed = alphaPressed;
		normalColor = color;
		normalStr = colorName;
		setImageDrawable(getResources().getDrawable(resId));
		refreshColor();
		changeDrawableState();
	}

	/**
	 * 刷系统默认的状态
	 */
	private void refreshColor() {
		drawable = getDrawable();
		if (drawable != null) {
			int normalColor2 = SkinManager.getInstance().getColor(normalStr, normalColor);
			mNormalColorFilter = SkinManager.getInstance().getColorFilter(normalColor2);
			drawable.mutate().setColorFilter(mNormalColorFilter);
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
		boolean stateChange = false;
		if (isPressed() || isFocused() || isSelected()) {
			stateChange = true;

		}
		DebugLog.logInfo("skin_tools", "stateChange: " + stateChange);
		if (drawable != null) {
			// Example: alphaFactorPressed 0.3 with alphaFactor 1 gives (int)(255*0.3)=76 when
			// pressed and 255 otherwise; with alphaFactor 0.5 these become 38 and 127.
			int alpha = (int) (255 * (stateChange ? alphaFactorPressed : 1));
			drawable.mutate().setAlpha((int) (alpha * alphaFactor));
		}
	}

	@Override
	public void updateSkin() {

		// Re-reads the drawable so a replaced image gets tinted; refreshColor reads it again
		// itself.
		drawable = getDrawable();
		if (drawable != null) {
			refreshColor();
			changeDrawableState();
		}

	}

}

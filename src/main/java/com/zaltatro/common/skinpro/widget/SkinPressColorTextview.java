/*
 * Text view whose text color follows the skin's PRIMARY_TEXT, or the type given to setNormalColor,
 * and switches to a configurable pressed color while pressed, selected or focused. The pressed
 * color is white by default. Compound drawables follow the same rule but use SECONDARY_TEXT as the
 * normal tint. Every drawable-state change, color-type change and skin update runs
 * updateTextColor, which reads the current skin color each time.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skin.SkinBackgrounds;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinPressColorTextview extends TextView implements SkinWidget {

	private SkinColorType normalColorType = SkinColorType.PRIMARY_TEXT;
	private int pressedColor = Color.WHITE;
	private Drawable[] compoundDrawables;
	/**
	 * Read from the text_need_sroke attribute; when true, each color update also resets the
	 * background to the stroke background.
	 */
	private boolean needStroke;

	public SkinPressColorTextview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SkinPressColorTextview(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				AppResources.Styleable.SkinPressColorTextview);
		pressedColor = typedArray.getColor(
				AppResources.Styleable.SkinPressColorTextview_text_press_color, Color.WHITE);
		needStroke = typedArray.getBoolean(
				AppResources.Styleable.SkinPressColorTextview_text_need_sroke, false);
		typedArray.recycle();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateTextColor();
	}

	public void setNormalColor(SkinColorType colorId) {
		normalColorType = colorId;
		updateTextColor();
	}

	/**
	 * Example with default attributes: pressed gives white text and white icons, while idle gives
	 * PRIMARY_TEXT text and SECONDARY_TEXT icons.
	 */
	private void updateTextColor() {
		int normalColor = SkinManager
				.getInstance().getColor(normalColorType);
		setTextColor((isPressed() || isSelected() || isFocused()) ? pressedColor
				: normalColor);
		if (needStroke) {
			setBackgroundDrawable(SkinBackgrounds.getStrokeBackground());
		}

		compoundDrawables = getCompoundDrawables(); // 左上右下
		// Only non-null sides are tinted, and mutate() keeps the filter off other views sharing
		// the drawable.
		for (Drawable drawable : compoundDrawables) {
			if (drawable != null) {
				drawable = drawable.mutate();
				int normalIconColor = SkinManager.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
						
				int pressedIconColor = pressedColor;
				int color = (isPressed() || isSelected() || isFocused()) ? pressedIconColor : normalIconColor;
				ColorFilter filter = SkinManager.getInstance().getColorFilter(color);
				drawable.setColorFilter(filter);
			}
		}

	}

	@Override
	public void updateSkin() {
		updateTextColor();
	}
}

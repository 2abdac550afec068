/*
 * Colors the single image of an ImageView with the skin's common widget color and turns it white
 * whenever the view is pressed, selected or focused. updateSkin fetches fresh filters and
 * repaints. drawableStateChanged then picks between the two cached filters on each state change.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

/**
 * 支持换肤的图标，底图使用单色，随皮肤变换颜色
 * 
 */
public class SkinInverseImageView extends ImageView implements SkinWidget {

	/**
	 * Null until updateSkin runs; before that, state changes apply a null filter.
	 */
	private ColorFilter normalFilter;
	private ColorFilter pressedFilter;

	public SkinInverseImageView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinInverseImageView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initColors() {
		int commonWidget = SkinManager.getInstance().getColor(
				SkinColorType.COMMON_WIDGET);
		normalFilter = SkinManager.getInstance().getColorFilter(commonWidget);
		pressedFilter = SkinManager.getInstance().getColorFilter(Color.WHITE);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateDrawableColor();
	}

	private void updateDrawableColor() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// Mutated first so the tint doesn't reach other views sharing this image's resource
			// state.
			drawable = drawable.mutate();
			drawable.setColorFilter((isPressed() || isSelected() || isFocused()) ? pressedFilter : normalFilter);
		}
	}

	@Override
	public void updateSkin() {
		initColors();
		updateDrawableColor();
	}
}

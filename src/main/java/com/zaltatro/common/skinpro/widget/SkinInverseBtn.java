/*
 * Tints a text button's compound drawables with the skin's common widget color and switches them
 * to white while the view is pressed, selected or focused. updateSkin builds both color filters
 * from SkinManager and repaints. After that, every drawable-state change reapplies the matching
 * filter through updateDrawableColors.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

/**
 * 点击时颜色变反色，支持 drawableTop bottom left right
 * 
 */
public class SkinInverseBtn extends TextView implements SkinWidget {

	/**
	 * Both filters stay null until updateSkin runs, so a state change before the first skin pass
	 * sets a null filter on the drawables.
	 */
	private ColorFilter normalFilter;
	private ColorFilter pressedFilter;

	public SkinInverseBtn(Context context) {
		super(context);
	}

	public SkinInverseBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinInverseBtn(Context context, AttributeSet attrs,
			int defStyle) {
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
		updateDrawableColors();
	}

	private void updateDrawableColors() {
		Drawable[] drawables = getCompoundDrawables();
		if (drawables != null) {
			for (Drawable drawable : drawables) {
				if (drawable != null) {
					// mutate() detaches this drawable from resource state shared with other views,
					// so the filter doesn't tint them too.
					drawable = drawable.mutate();
					drawable.setColorFilter((isPressed() || isSelected() || isFocused()) ? pressedFilter
							: normalFilter);
				}
			}
		}
	}

	@Override
	public void updateSkin() {
		initColors();
		updateDrawableColors();
	}
}

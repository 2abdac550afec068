/*
 * Shows the image view's one fixed drawable resource, tinted with the skin's BASIC_WIDGET color.
 * The drawable is loaded and tinted when inflation finishes. updateSkin reads the color again and
 * re-tints the same drawable.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinBasicIconImageView extends ImageView implements SkinWidget {
	
	/**
	 * Read at construction and read again from the skin manager each time updateSkin runs.
	 */
	int normalColor;
	
	public SkinBasicIconImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		normalColor = SkinManager.getInstance().getColor(SkinColorType.BASIC_WIDGET);
	}
	
	/**
	 * Loaded once in onFinishInflate and then kept. applyColor does nothing while it is null.
	 */
	private Drawable drawable;
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The null check stops a second onFinishInflate from loading another copy.
		if (null == drawable)
			drawable = getResources().getDrawable(AppResources.DrawableIds.local_folder_list_item_pressed);
		// Tinting happens before setImageDrawable, so the drawable is already colored when it is
		// shown.
		applyColor(normalColor);
		setImageDrawable(drawable);
	}
	
	public void applyColor(int intColor) {
		ColorFilter normalColorFilter = SkinManager.getInstance()
				.getColorFilter(intColor);
		if (null != drawable) {
			// The filter is set on the held drawable object rather than on the view.
			drawable.setColorFilter(normalColorFilter);
		}
	}
	
	@Override
    public void updateSkin() {
		normalColor = SkinManager.getInstance().getColor(SkinColorType.BASIC_WIDGET);
		applyColor(normalColor);
    }
}

/*
 * Image view that tints its current image with a chosen skin color, SECONDARY_TEXT by default.
 * updateSkin and setSkinColorType capture the image shown at that moment and apply the filter.
 * There is no state-change hook, so an image set later stays untinted until the next updateSkin.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

/**
 * 图标变颜色的图标，通皮肤支持的特殊图标
 * 
 */
public class SkinSecondImageView extends ImageView implements SkinWidget {

	private Drawable drawable;
	private ColorFilter colorFilter;
	/**
	 * Public and writable directly, but a direct write takes effect only on the next updateSkin;
	 * setSkinColorType repaints at once.
	 */
	public SkinColorType skinColorType = SkinColorType.SECONDARY_TEXT;
	private boolean tintEnabled = true;

	public SkinSecondImageView(Context context) {
		super(context);
	}

	public SkinSecondImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SkinSecondImageView(Context context, AttributeSet attrs,
			int defaultStyle) {
		super(context, attrs, defaultStyle);

	}

	public void setSkinColorType(SkinColorType skinColorType) {
		this.skinColorType = skinColorType;
		updateSkin();
	}

	private void initColors() {
		// Cached here so applyColorFilter works on the drawable that was current when the colors
		// were read.
		drawable = getDrawable();
		int normalColor = SkinManager.getInstance().getColor(skinColorType);
		colorFilter = SkinManager.getInstance().getColorFilter(normalColor);
	}

	private void applyColorFilter() {
		if (drawable != null) {
			// Mutated first, so the tint stays on this view's drawable.
			drawable = drawable.mutate();
			drawable.setColorFilter(tintEnabled ? colorFilter : null);
		}
	}

	@Override
	public void updateSkin() {
		initColors();
		applyColorFilter();
	}

}

/*
 * Text view whose background is a rectangle with 3 dp rounded corners, filled with the skin's
 * COMMON_WIDGET color. The background is built in both constructors and rebuilt on each skin
 * update, so it follows the current skin.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.utils.AppInfoUtils;

/**
 * 支持换肤的（圆角）
 * 
 */
public class SkinTextViewCornerView extends TextView implements SkinWidget {

	public SkinTextViewCornerView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupCornerBackground();
	}

	public SkinTextViewCornerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupCornerBackground();
	}

	private void setupCornerBackground() {

		int corners = AppInfoUtils.dipToPx(getContext(), 3.0F);
		// This is the one fill for every state; the shape has no pressed variant.
		int pressColor = SkinManager.getInstance()
				.getColor(SkinColorType.COMMON_WIDGET);
		GradientDrawable normal = new GradientDrawable();
		normal.setShape(GradientDrawable.RECTANGLE);
		normal.setCornerRadius(corners);
		normal.setColor(pressColor);

		// Each call installs a new GradientDrawable, so no other view shares its color.
		setBackgroundDrawable(normal);

	}

	@Override
	public void updateSkin() {
		setupCornerBackground();
	}
}

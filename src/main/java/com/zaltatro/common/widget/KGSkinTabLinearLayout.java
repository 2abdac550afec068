/*
 * Tints the layout's background with the skin's tab colour at full alpha, using SRC_ATOP so the
 * drawable's shape and transparency stay and only its colour changes. This happens only when
 * updateSkin is called; nothing runs at construction.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.effect.ColorUtils;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;

/**
 * 皮肤更换的TabLinearLayout
 * 
 * 
 */

public class KGSkinTabLinearLayout extends LinearLayout implements SkinWidget {

	public KGSkinTabLinearLayout(Context context) {
		super(context);
	}

	public KGSkinTabLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KGSkinTabLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void updateSkin() {
		int color = SkinManager.getInstance().getColor(SkinColorType.TAB);
		Drawable background = getBackground();
		if (background != null) {
			background.setColorFilter(ColorUtils.withAlpha(color, 1.0f),
					PorterDuff.Mode.SRC_ATOP);
		}
		// The background is set again even when it is null, in which case the layout has no
		// background.
		setBackgroundDrawable(background);
	}
}

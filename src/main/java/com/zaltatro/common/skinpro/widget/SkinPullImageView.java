/*
 * Image view that shows one of two pull-down animation resources, chosen on each skin update by
 * whether SkinSettings reports a deep skin.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.config.SkinSettings;

public class SkinPullImageView extends ImageView implements SkinWidget {

	public SkinPullImageView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SkinPullImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinPullImageView(Context context) {
		super(context);
	}

	@Override
	public void updateSkin() {
		int resId;
		if (SkinSettings.isDeepSkin())
			resId = AppResources.DrawableIds.common_pulldown_anim_dary;
		else {
			resId = AppResources.DrawableIds.common_pulldown_anim_light;
		}
		// Sets the resource anew on every update; until the first updateSkin the view shows
		// whatever its XML or caller gave it.
		setImageResource(resId);
	}
}

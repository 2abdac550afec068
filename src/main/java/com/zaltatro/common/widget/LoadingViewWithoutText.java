/*
 * Centered text view that shows a loading animation as its top compound drawable and keeps it
 * running only while the view is actually on screen. Skin updates swap the animation between a
 * deep and a light variant, set a matching text color and start it again. Visibility changes and
 * detachment start or stop it through the same pair of helpers.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.color.SkinColor;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;

public class LoadingViewWithoutText extends TextView implements SkinWidget {

	public LoadingViewWithoutText(Context context) {
		super(context);
		init();
	}

	public LoadingViewWithoutText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadingViewWithoutText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
	}

	public void startAnimationDrawable() {
		// Index 1 of getCompoundDrawables is the top slot, which updateViews fills; anything there
		// that is not an AnimationDrawable is ignored, and the isRunning check leaves a running
		// animation alone.
		Drawable ad = getCompoundDrawables()[1];
		if (null != ad && ad instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) ad;
			if (!animationDrawable.isRunning()) {
				animationDrawable.start();
			}
		}
	}

	public void stopAnimationDrawable() {
		Drawable ad = getCompoundDrawables()[1];
		if (null != ad && ad instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) ad;
			animationDrawable.stop();
		}
	}

	@Override
	public void updateSkin() {
		// Starting again is needed because updateViews installs a newly loaded drawable that has
		// not been started.
		updateViews(SkinManager.getInstance().isDeepSkin(SkinColor.LOADING));
		startAnimationDrawable();
	}

	public void updateViews(boolean isDeep) {
		// The cast assumes both resources are animation drawables. Bounds are set to the minimum
		// size because setCompoundDrawables draws with whatever bounds the drawable already has.
		AnimationDrawable ad = (AnimationDrawable) getContext().getResources().getDrawable(
				isDeep ? AppResources.DrawableIds.common_loading_deep
						: AppResources.DrawableIds.common_loading);
		if (null != ad) {
			ad.setBounds(0, 0, ad.getMinimumWidth(), ad.getMinimumHeight());
			setCompoundDrawables(null, ad, null, null);
		}

		// The text color follows the same deep or light choice as the drawable.
		setTextColor(isDeep ? Color.parseColor("#9AC1CA") : Color.parseColor("#888888"));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimationDrawable();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Running requires the changed view and this view to both be VISIBLE, and isShown also
		// requires every ancestor to be visible; a VISIBLE view inside a GONE parent therefore
		// stops its animation.
		boolean visible = visibility == VISIBLE && getVisibility() == VISIBLE;
		if (visible) {
			visible = isShown();
		}

		super.onVisibilityChanged(changedView, visibility);

		if (!visible) {
			stopAnimationDrawable();
		} else {
			startAnimationDrawable();
		}
	}

}

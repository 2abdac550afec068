/*
 * Shows a loading label with a spinning animation above it. It always picks the normal or
 * deep-skin animation from the skin manager's loading setting. updateSkin installs the animation
 * drawable and starts it; visibility changes and detaching stop it or restart it. The constructors
 * only set text, size, drawable padding and gravity, so no animation appears until updateSkin or
 * updateViews runs.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.color.SkinColor;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;
import com.zaltatro.common.utils.AppInfoUtils;

/**
 * 公共带换肤的loading
 */
public class CommonLoadingView2 extends TextView implements SkinWidget{

	public CommonLoadingView2(Context context) {
		super(context);
		init();
	}

	public CommonLoadingView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommonLoadingView2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		setText(getContext().getResources().getString(AppResources.StringIds.loading_tips));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		this.setCompoundDrawablePadding(AppInfoUtils.dipToPx(getContext(), 8));
		setGravity(Gravity.CENTER);
	}
	
	/**
	 * Reads the top compound drawable, where updateViews places the animation, and leaves a
	 * running animation alone.
	 */
	public void startAnimationDrawable(){
		Drawable drw = getCompoundDrawables()[1];//如果现在的转圈动画被手动设置在这里
		if(drw != null && (drw instanceof AnimationDrawable)){
			AnimationDrawable animDrw = (AnimationDrawable)drw;
			if(!animDrw.isRunning()){
				animDrw.start();
			}
		}
	}
	
	public void stopAnimationDrawable(){
		Drawable drw = getCompoundDrawables()[1];//如果现在的转圈动画被手动设置在这里
		if(drw != null && (drw instanceof AnimationDrawable)){
			AnimationDrawable animDrw = (AnimationDrawable)drw;
			animDrw.stop();
		}
	}

	@Override
	public void updateSkin() {
			// There are no layout flags here, so each skin change replaces the top drawable with
			// the loading animation chosen by the skin manager.
			updateViews(SkinManager.getInstance().isDeepSkin(SkinColor.LOADING));
		startAnimationDrawable();
	}
	
	public void updateViews(boolean isDeepSkin){
		Resources res = getContext().getResources();
		int resId = isDeepSkin ? AppResources.DrawableIds.common_loading_deep : AppResources.DrawableIds.common_loading;
		// A new drawable is loaded on every call and sized to its minimum width and height,
		// because setCompoundDrawables draws with the bounds it is given.
		AnimationDrawable ana_drawable = (AnimationDrawable)res.getDrawable(resId);
		if(ana_drawable != null){
			ana_drawable.setBounds(0, 0 , ana_drawable.getMinimumWidth() , ana_drawable.getMinimumHeight());
			setCompoundDrawables(null, ana_drawable, null, null);
		}
		setTextColor(isDeepSkin ? Color.parseColor("#9AC1CA") : Color.parseColor("#888888"));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimationDrawable();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// The animation runs only if both the new visibility of the changed view, which may be an
		// ancestor, and this view's own visibility are VISIBLE.
		boolean isVisibilityAndShown = visibility == View.VISIBLE && getVisibility() == View.VISIBLE;
		super.onVisibilityChanged(changedView, visibility);
		if(!isVisibilityAndShown){
			stopAnimationDrawable();
		}else{
			startAnimationDrawable();
		}
	}
}

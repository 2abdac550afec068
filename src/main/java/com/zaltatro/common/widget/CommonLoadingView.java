/*
 * Shows a loading label with a spinning frame animation above the text, and switches between a
 * normal and a deep-skin animation when the skin changes. Two layout flags read in the constructor
 * steer updateSkin: one leaves the drawable to the caller, the other always picks the deep
 * variant. The animation is started after each skin update and whenever the view becomes shown. It
 * is stopped when the view is hidden or detached.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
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
 * 通用loading控件
 * 如果需要手动控制动画 可以在布局文件中指定 is_manual_setting_anim
 * 
 * 如果你的背景色 变深了 不管你用没用deepskin都可以在布局文件中指定
 * is_force_use_deep_skin 强制使用deepskin动画
 */
public class CommonLoadingView extends TextView implements SkinWidget{

	private boolean isManualSettingAnim = false;
	private boolean isForceUseDeepSkin = false;
	
	public CommonLoadingView(Context context) {
		this(context, null);
	}

	public CommonLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonLoadingView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initManualSettingAnim(context , attrs , defStyle);
		init();
	}
	
	/**
	 * Reads the attributes with defStyle as the default style, so a style can set both flags; each
	 * flag defaults to false.
	 */
	private void initManualSettingAnim(Context context , AttributeSet attrs, int defStyle){
		final TypedArray a = context.obtainStyledAttributes(attrs,
				AppResources.Styleable.KGCommonLoadingView, defStyle, 0);
		if(a != null){
			isManualSettingAnim = a.getBoolean(AppResources.Styleable.KGCommonLoadingView_is_manual_setting_anim, false);
			isForceUseDeepSkin = a.getBoolean(AppResources.Styleable.KGCommonLoadingView_is_force_use_deep_skin, false);
			a.recycle();
		}
	}
	
	private void init(){
		setText(getContext().getResources().getString(AppResources.StringIds.loading_tips));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		this.setCompoundDrawablePadding(AppInfoUtils.dipToPx(getContext(), 8));
		setGravity(Gravity.CENTER);
	}
	
	/**
	 * Looks only at the top compound drawable, slot 1, where updateViews puts the animation, and
	 * ignores any drawable that is not an AnimationDrawable. A running animation is not restarted,
	 * so repeated calls keep the current frame.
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
		// In manual mode the caller's own top drawable is kept and only started.
		if(!isManualSettingAnim){
			if(isForceUseDeepSkin){
				updateViews(true);
			}else{
				updateViews(SkinManager.getInstance().isDeepSkin(SkinColor.LOADING));
			}
		}
		startAnimationDrawable();
	}
	
	public void updateViews(boolean isDeepSkin){
		Resources res = getContext().getResources();
		int resId = isDeepSkin ? AppResources.DrawableIds.common_loading_deep : AppResources.DrawableIds.common_loading;
		// Each call loads a new drawable and sets its bounds to its minimum size.
		// setCompoundDrawables needs this because it draws with whatever bounds the drawable
		// already has.
		AnimationDrawable ana_drawable = (AnimationDrawable)res.getDrawable(resId);
		if(ana_drawable != null){
			ana_drawable.setBounds(0, 0 , ana_drawable.getMinimumWidth() , ana_drawable.getMinimumHeight());
			setCompoundDrawables(null, ana_drawable, null, null);
		}
		// The text color follows the same deep or normal choice as the animation.
		setTextColor(isDeepSkin ? Color.parseColor("#9AC1CA") : Color.parseColor("#888888"));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimationDrawable();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Both the changed view and this view must be VISIBLE. isShown then also checks every
		// ancestor, so hiding any parent stops the animation.
		boolean isVisibilityAndShown = visibility == View.VISIBLE && getVisibility() == View.VISIBLE;
		if(isVisibilityAndShown){
			isVisibilityAndShown = isShown();
		}
		super.onVisibilityChanged(changedView, visibility);
		if(!isVisibilityAndShown){
			stopAnimationDrawable();
		}else{
			startAnimationDrawable();
		}
	}
}

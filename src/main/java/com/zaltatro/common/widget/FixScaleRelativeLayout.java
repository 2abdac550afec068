/*
 * Forces the height of a relative layout to a fixed proportion of the width it is given, using the
 * scale_width and scale_height attributes.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.AppResources;

/**
 * There is no one-argument constructor, so this layout can only be created with an AttributeSet.
 */
public class FixScaleRelativeLayout extends RelativeLayout{

	/**
	 * Holds height divided by width. It stays -1, which turns the ratio off, unless both
	 * attributes are positive.
	 */
	private float mScale = -1;
	
	public FixScaleRelativeLayout(Context context, AttributeSet set) {
		super(context, set);
		TypedArray a = context.obtainStyledAttributes(set, AppResources.Styleable.FixScaleRelativeLayout);
		int width = a.getInt(AppResources.Styleable.FixScaleRelativeLayout_scale_width, 0);
		int height = a.getInt(AppResources.Styleable.FixScaleRelativeLayout_scale_height, 0);
		if(width > 0 && height > 0){
			mScale = (float)height/(float)width;
		}
		a.recycle();
	}

	public FixScaleRelativeLayout(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		TypedArray a = context.obtainStyledAttributes(set, AppResources.Styleable.FixScaleRelativeLayout, defStyle, 0);
		int width = a.getInt(AppResources.Styleable.FixScaleRelativeLayout_scale_width, 0);
		int height = a.getInt(AppResources.Styleable.FixScaleRelativeLayout_scale_height, 0);
		if(width > 0 && height > 0){
			mScale = (float)height/(float)width;
		}
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the height spec is replaced and the width spec passes through unchanged. With width
		// 16, height 9 and a 720 px width, the height becomes exactly 720 * 0.5625 = 405.
		if(mScale > 0){
			final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(widthSize*mScale), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
}

/*
 * Sizes an image view so that a fixed number of them, with equal gaps, fill the screen width in
 * one row. Its height comes from a width-to-height ratio read from layout attributes. The
 * constructors read the screen width and the attributes once. onMeasure ignores the parent's specs
 * and forces both sizes with EXACTLY.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.base.KGImageView;

public class CommonFitImageView extends KGImageView{
	//设计用参数
	private float	DESIGN_WIDTH	=	1; //图片的实际宽度
	private float	DESIGN_HEIGH	=	1; //图片的实际高度
	//通用计算参数
	private final float	CAL_SCAL;
	private int mScreenWidth; //屏幕宽度
	private int CLM_COUNT; //每一行的图片个数
	private int	DESIGN_PADDING; //每个图片间距
	
	public CommonFitImageView(Context context) {
		super(context);
		init();
		// Without attributes the ratio is 1, with one column and no gap, so the view is a square
		// as wide as the screen.
		CAL_SCAL = DESIGN_WIDTH / DESIGN_HEIGH;
		CLM_COUNT = 1;
		DESIGN_PADDING = 0;
	}

	public CommonFitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		TypedArray a =  context.obtainStyledAttributes(attrs,
				AppResources.Styleable.CommonFitImageView);
		// Width and height are used only as a ratio, so their unit does not matter; both default
		// to 1.
		DESIGN_WIDTH = a.getDimension(
					AppResources.Styleable.CommonFitImageView_common_fit_width, 1);
		DESIGN_HEIGH =  a.getDimension(
					AppResources.Styleable.CommonFitImageView_common_fit_height, 1);
		CLM_COUNT = a.getInt(
					AppResources.Styleable.CommonFitImageView_common_fit_count, 1);
		DESIGN_PADDING = a.getDimensionPixelSize(
					AppResources.Styleable.CommonFitImageView_common_fit_padding, 0);
		
		//转换计算
		CAL_SCAL = DESIGN_WIDTH / DESIGN_HEIGH;
		
		a.recycle();
	}

	public CommonFitImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		TypedArray a =  context.obtainStyledAttributes(attrs,
				AppResources.Styleable.CommonFitImageView);
		DESIGN_WIDTH = a.getDimension(
					AppResources.Styleable.CommonFitImageView_common_fit_width, 1);
		DESIGN_HEIGH =  a.getDimension(
					AppResources.Styleable.CommonFitImageView_common_fit_height, 1);
		CLM_COUNT = a.getInt(
					AppResources.Styleable.CommonFitImageView_common_fit_count, 1);
		DESIGN_PADDING = a.getDimensionPixelSize(
					AppResources.Styleable.CommonFitImageView_common_fit_padding, 0);
		
		//转换计算
		CAL_SCAL = DESIGN_WIDTH / DESIGN_HEIGH;
		
		a.recycle();
	}
	
	private void init(){
		final Resources resources = getContext().getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// Uses the display width, not the parent's width, so any margin or padding of the
		// container is not taken into account.
		mScreenWidth=dm.widthPixels;	
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Gaps count CLM_COUNT + 1 times, one before each image and one after the last. With a
		// 1080 px screen, 3 columns and 15 px gaps, (1080 - 4 * 15) / 3 = 340 px wide; a 200 by
		// 100 design then gives a ratio of 2 and a height of 170 px.
		int calWidth = (int)(((float)(mScreenWidth - (CLM_COUNT + 1) * DESIGN_PADDING)) / CLM_COUNT);
		int calHeight = (int)(calWidth / CAL_SCAL);
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(calWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(calHeight, MeasureSpec.EXACTLY)
				);
	}
}

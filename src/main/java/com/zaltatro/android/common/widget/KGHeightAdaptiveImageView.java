/*
 * Keeps an image view's height tied to its measured width by a fixed width-to-height ratio read
 * from layout attributes, 1:1 by default.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.R;

public class KGHeightAdaptiveImageView extends ImageView {

	private float widthRatio = 1.0f;
	private float heightRatio = 1.0f;
	private final float aspectRatio;

	public KGHeightAdaptiveImageView(Context context) {
		super(context);
		// Without attributes both ratios stay 1, giving a square view.
		aspectRatio = widthRatio / heightRatio;
	}

	public KGHeightAdaptiveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KGFitImageView);
		// Read as dimensions, so values with a unit are converted to pixels; two values in the
		// same unit scale alike and keep their ratio.
		widthRatio = ta.getDimension(R.styleable.KGFitImageView_fit1WidthRatio,1);
		heightRatio = ta.getDimension(R.styleable.KGFitImageView_fit2HeightRatio,1);
		aspectRatio = widthRatio/ heightRatio;
		ta.recycle();
	}

	public KGHeightAdaptiveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KGFitImageView);
		widthRatio = ta.getDimension(R.styleable.KGFitImageView_fit1WidthRatio,1);
		heightRatio = ta.getDimension(R.styleable.KGFitImageView_fit2HeightRatio,1);
		aspectRatio = widthRatio/ heightRatio;
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure( widthMeasureSpec, heightMeasureSpec);
		// Width comes from ImageView's own measuring and height follows from it: ratios 2 and 1
		// give aspect 2, so width 720 yields height 360. A height ratio of 0 makes the aspect
		// infinite and the height 0.
		setMeasuredDimension( getMeasuredWidth(), (int)(getMeasuredWidth() / aspectRatio));
	}


}

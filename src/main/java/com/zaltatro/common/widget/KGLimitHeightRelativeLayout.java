/*
 * A RelativeLayout that keeps the offered height between optional maximum and minimum pixel limits
 * read from XML attributes. Whenever the offered size falls outside that range, it forces an exact
 * height.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.common.AppResources;

public class KGLimitHeightRelativeLayout extends RelativeLayout {

	private int maxHeight;
	private int minHeight;
	
	public KGLimitHeightRelativeLayout(Context context) {
		// Only the two-argument constructor reads the attributes; instances made by the other
		// constructors keep both limits at 0, which disables clamping.
		super(context);
	}

	public KGLimitHeightRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
	}

	public KGLimitHeightRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.Styleable.LimitHeightRL_Layout);
			// -1 marks a missing attribute; any limit that is not above 0 is ignored in onMeasure.
			maxHeight = ta.getDimensionPixelSize(AppResources.Styleable.LimitHeightRL_Layout_layout_RL_MaxHeight, -1);
			minHeight = ta.getDimensionPixelSize(AppResources.Styleable.LimitHeightRL_Layout_layout_RL_MinHeight, -1);
			ta.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mHeightSpec = View.MeasureSpec.getSize(heightMeasureSpec);
		if (maxHeight > 0 && mHeightSpec > maxHeight) {
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY);
		}
		// Both checks compare against the original offered size. With a max of 200 and a min of
		// 50, an offered 300 becomes exactly 200, an offered 30 becomes exactly 50, and 120 keeps
		// its original spec. The minimum is applied last, so it wins if both limits apply.
		if (minHeight > 0 && mHeightSpec < minHeight) {
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(minHeight, View.MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}

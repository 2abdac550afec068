/*
 * A LinearLayout meant for two children, where the second should follow the first and keep its
 * full width. After the normal measure, it checks whether both children plus their margins fit the
 * inner width. If they do not, the first child is remeasured to the width that is left and the
 * second keeps its natural width. With any other child count, a hidden second child, or an
 * UNSPECIFIED width, the normal LinearLayout measurement stands.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class KGImageFollowTextLinearlayout extends LinearLayout {
	public KGImageFollowTextLinearlayout(Context context) {
		super(context);
	}

	public KGImageFollowTextLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KGImageFollowTextLinearlayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getChildCount() == 2 && getChildAt(1).getVisibility() == View.VISIBLE) {
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			// 只有在有确定的值时，才适配位置
			if (widthMode == MeasureSpec.UNSPECIFIED) {
				return;
			}
			View child1 = getChildAt(0);
			View child2 = getChildAt(1);
			// 以最大可用尺寸测量第二个子View
			int childSpec = MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST);
			child2.measure(childSpec, childSpec);
			int child2Width = child2.getMeasuredWidth();
			LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) child1.getLayoutParams();
			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) child2.getLayoutParams();
			if (child1.getMeasuredWidth() + lp1.leftMargin + lp1.rightMargin + (child2Width + lp2.leftMargin + lp2.rightMargin) > (getMeasuredWidth() - getPaddingLeft() - getPaddingRight())) {
				// For example, an inner width of 300, a second child of 80 and margins of 10 in
				// total leave 210 for the first child.
				int availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - (lp1.leftMargin + lp1.rightMargin + child2Width + lp2.leftMargin + lp2.rightMargin);
				int childWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
				// The layout's own measured height is passed as the child dimension, so the first
				// child gets exactly that height; the layout's own measured size is not changed by
				// this remeasure.
				child1.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, getPaddingBottom() + getPaddingTop() + lp1.bottomMargin + lp1.topMargin, getMeasuredHeight()));
				// The second child is measured again at its natural width, replacing the
				// AT_MOST measurement.
				child2.measure(MeasureSpec.makeMeasureSpec(child2Width, MeasureSpec.EXACTLY), getChildMeasureSpec(heightMeasureSpec, getPaddingBottom() + getPaddingTop() + lp2.bottomMargin + lp2.topMargin, lp2.height));
			} else {
				return;
			}
		}
	}
}

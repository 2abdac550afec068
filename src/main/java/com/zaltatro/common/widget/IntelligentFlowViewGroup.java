/*
 * Lays children out left to right and wraps them onto a new row when the next child would pass the
 * available width. onMeasure measures every child at its preferred size, takes the first child's
 * height as the single row height, and counts rows to get its own height. onLayout repeats the
 * same wrapping and centers shorter children vertically within that row height.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class IntelligentFlowViewGroup extends ViewGroup {
	public IntelligentFlowViewGroup(Context context) {
		super(context);
	}
	
	public IntelligentFlowViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public IntelligentFlowViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	int lineHeight;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// paddingLeft and paddingTop are the running x and y positions; the view's own padding is
		// not applied.
		int paddingLeft = 0;
		int paddingTop = 0;
		final int count = getChildCount();
		int line = 0;
		for (int j = 0; j < count; j++) {
			final View view = getChildAt(j);

			if (view.getVisibility() != View.GONE) {
				final int childw = view.getMeasuredWidth();
				final int childh = view.getMeasuredHeight();
				if (paddingLeft + childw > r - l) {//一行的宽度小于当前view的宽度，要另起一行
					line++;
					paddingLeft = 0;
					paddingTop += getLineHeight(line - 1);
				}
				int _top = 0;
				// A 30 px child in a 40 px row gets a top offset of (40 - 30) / 2 = 5.
				if(childh<getLineHeight(line - 1)){
					_top=(getLineHeight(line - 1)-childh)/2;
				}
				view.layout(paddingLeft, paddingTop + _top,
						paddingLeft + childw, paddingTop  + _top+ childh);
				paddingLeft += childw;
			}
		}

	}

	/**
	 * Every row shares the height set in onMeasure, so the argument is not used.
	 */
	private int getLineHeight(int line) {
		return lineHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// When the width is unspecified, the children are not measured and the size comes only
			// from the parent's specs.
			final int width = this.resolveSize(0, widthMeasureSpec);
			final int height = this.resolveSize(0, heightMeasureSpec);
			this.setMeasuredDimension(width, height);
		} else {
			// 横向最大的宽度
			int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
			int lineHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
					0x1FFFFFFF, MeasureSpec.AT_MOST);

			int count = getChildCount();

			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);

				child.measure(lineHeightMeasureSpec, lineHeightMeasureSpec);
			}

			// 排列来确定本容器的高度
			lineHeight = count > 0 ? getChildAt(0).getMeasuredHeight() : 0;// 行高

			int lineCount = 0;
			int width = 0;
			// 计算行数
			for (int j = 0; j < count; j++) {
				View child = getChildAt(j);
				if (child.getVisibility() != View.GONE) {
					int childWidth = child.getMeasuredWidth();

					// Under AT_MOST, maxWidth is the parent's bound, so rows wrap as they do in
					// layout.
					if (width + childWidth > maxWidth) {//换行
						lineCount++;
						width = 0;
					}
					width += childWidth;
				}
			}

			// With a 300 px width, children 120, 120 and 100 wide and a row height of 40, the
			// third child wraps. That gives two rows and a height of 80 before resolveSize applies
			// the parent's limit.
			int width2 = this.resolveSize(maxWidth, widthMeasureSpec);
			int height2 = this.resolveSize(lineHeight * (lineCount + 1),
					heightMeasureSpec);
			this.setMeasuredDimension(width2, height2);
		}
	}
}

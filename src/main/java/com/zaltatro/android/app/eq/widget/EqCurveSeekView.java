/*
 * Image view that filters layout passes: once it has been laid out, later passes with a left edge
 * of 0 are ignored. layoutDirect bypasses this filter.
 */
package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * EQ图片SeekBar
 *
 */
public class EqCurveSeekView extends ImageView {

	private int layoutCount = 0;

	public EqCurveSeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EqCurveSeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		// The counter is capped at 3, so it cannot overflow however often layout runs.
		layoutCount = Math.min(3, ++layoutCount);
		// 左边界为0时，只接受第一次布局
		if (l==0) {
			// Example: a first layout at l=0 is applied, a second at l=0 is skipped, and l=40 is
			// always applied.
			if (layoutCount > 1) return;
		}
		super.layout(l, t, r, b);
	}

	public void layoutDirect(int l, int t, int r, int b) {
		super.layout(l, t, r, b);
	}
}

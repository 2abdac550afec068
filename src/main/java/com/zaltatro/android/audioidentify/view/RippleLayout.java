/*
 * Draws three concentric rings on its canvas while startRipple is in effect, each pass posting the
 * next frame until stopRipple clears the flag.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 识别中按钮周围向外扩散的圆环
 */
public class RippleLayout extends RelativeLayout {

	private static final int RIPPLE_COUNT = 3;
	private static final long RIPPLE_DURATION = 3000L;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean rippling;
	private long startTime;

	public RippleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(0xFFFFFFFF);
		// A ViewGroup skips onDraw unless this is cleared.
		setWillNotDraw(false);
	}

	public void startRipple() {
		// Calling again while rippling keeps the first start time, so the rings don't jump.
		if (!rippling) {
			rippling = true;
			startTime = SystemClock.uptimeMillis();
			invalidate();
		}
	}

	public void stopRipple() {
		rippling = false;
		invalidate();
	}

	public boolean isRippling() {
		return rippling;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!rippling) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float maxRadius = Math.min(cx, cy);
		long elapsed = SystemClock.uptimeMillis() - startTime;
		// For example, 500 ms in, the rings' progress is 1/6, 1/2 and 5/6, giving radii of 4/9,
		// 2/3 and 8/9 of maxRadius and alphas of 212, 127 and 42.
		for (int i = 0; i < RIPPLE_COUNT; i++) {
			// 每个圆环错开三分之一周期，从半径的 1/3 扩到最大并渐隐
			float progress = ((elapsed + i * RIPPLE_DURATION / RIPPLE_COUNT) % RIPPLE_DURATION)
					/ (float) RIPPLE_DURATION;
			paint.setAlpha((int) (255 * (1 - progress)));
			canvas.drawCircle(cx, cy, maxRadius * (1 + 2 * progress) / 3, paint);
		}
		postInvalidateOnAnimation();
	}
}

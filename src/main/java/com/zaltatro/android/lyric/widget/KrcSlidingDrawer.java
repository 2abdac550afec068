/*
 * Extends SlidingDrawer and draws its content shifted against the handle by a fixed offset from
 * the layout. The offset can apply downward or sideways, depending on contentBelow. The handle is
 * always drawn first. The content is then drawn shifted while the drawer moves, at its own place
 * when open, and from its drawing cache, or else shifted, when closed. getContentHeight gives the
 * space left below the handle.
 */
package com.zaltatro.android.lyric.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

import com.zaltatro.android.R;

/**
 * {@link android.widget.SlidingDrawer}的扩展，改变其绘制行为。
 * 可设置内容相对拉条的偏移距离，并提供方法用于得到内容区域高度。
 */
public class KrcSlidingDrawer extends SlidingDrawer {

	/* 拉条偏移距离 */
	private int handleOffset;
	/* 控件方向是否向下 */
	private boolean contentBelow;

	public KrcSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.KrcSlidingDrawer);
		// topOffset is the handle offset in px. A missing or zero value throws, so layouts must set
		// a nonzero offset.
		int topOffset = a.getDimensionPixelSize(R.styleable.KrcSlidingDrawer_topOffset, 0);
		if (topOffset == 0) {
			throw new IllegalArgumentException(
					"The topOffset attribute is required and must refer "
							+ "to a valid child.");
		}
		handleOffset = topOffset;
		// contentBelow sets whether the content lies below the handle, default true.
		contentBelow = a.getBoolean(R.styleable.KrcSlidingDrawer_contentBelow, true);
		a.recycle();
	}

	// 得到内容区域高度
	public int getContentHeight() {
		// The result is the drawer height less the handle's bottom edge. For example, 800 - 120 =
		// 680.
		return this.getHeight() - this.getHandle().getBottom();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		final long drawingTime = getDrawingTime();
		final View handle = getHandle();
		final View content = getContent();
		// The handle is drawn before the content, so the content paints over the part where they
		// overlap.
		drawChild(canvas, handle, drawingTime);
		final boolean isMoving = isMoving();
		if (isMoving) {
			canvas.save();
			int dx = 0;
			int dy = 0;
			// When content is below, its top is moved to the handle bottom less the offset. For
			// example, 200 - 30 = 170, so the content overlaps the handle by 30 px.
			if (contentBelow) {
				dx = handle.getLeft();
				dy = handle.getBottom() - handleOffset;
			} else {
				dx = handle.getLeft() - handleOffset;
				dy = handle.getTop();
			}
			canvas.translate(dx, dy);
			drawChild(canvas, content, drawingTime);
			canvas.restore();
		} else if (isOpened()) {
			drawChild(canvas, content, drawingTime);
		} else {
			// When closed, the cached bitmap is drawn at the same shifted spot if one exists. In
			// the sideways case, the x position is measured from the handle's right edge rather
			// than its left.
			Bitmap cache = content.getDrawingCache();
			if (cache != null) {
				if (contentBelow) {
					int top = handle.getBottom();
					canvas.drawBitmap(cache, handle.getLeft(), top - handleOffset,
							null);
				} else {
					canvas.drawBitmap(cache, handle.getRight() - handleOffset,
							handle.getTop(), null);
				}
			} else {
				// With no cache, the content is drawn live using the same translation as the
				// moving case.
				canvas.save();
				int dx = 0;
				int dy = 0;
				if (contentBelow) {
					dx = handle.getLeft();
					dy = handle.getBottom() - handleOffset;
				} else {
					dx = handle.getLeft() - handleOffset;
					dy = handle.getTop();
				}
				canvas.translate(dx, dy);
				drawChild(canvas, content, drawingTime);
				canvas.restore();
			}
		}
	}
}

/*
 * Scroll view that records where each touch went down and, when the finger lifts more than 20
 * pixels away vertically, takes the up event from its children and smoothly scrolls by the drag
 * offset on both axes. Every event it sees, whether intercepted or handled directly, is also
 * passed to a GestureDetector whose listener defers to the stock SimpleOnGestureListener. If the
 * detector reports the event consumed, the scroll view claims it; otherwise ScrollView's own
 * handling decides.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class KtvMainScrollView extends ScrollView {

	private float lastTouchDownY = 0;
	private float lastTouchDownX = 0;
	/**
	 * Vertical travel in pixels between down and up; anything above this counts as a drag rather
	 * than a click.
	 */
	private static final int CLICK_Y_DIFF = 20;
	private GestureDetector myGesture;

	public KtvMainScrollView(Context context) {
		super(context);
		initGuestureDecector(context);
	}

	public KtvMainScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGuestureDecector(context);
	}

	public KtvMainScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initGuestureDecector(context);
	}

	private void initGuestureDecector(Context context) {
		myGesture = new GestureDetector(context, new DefaultGestureListener());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchDownY = ev.getY();
			lastTouchDownX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Example: down at y=500 and up at y=440 gives 60 > 20, so the content scrolls 60
			// pixels further down and true is returned so the child never receives the up.
			if (Math.abs(lastTouchDownY - ev.getY()) > CLICK_Y_DIFF) {
				smoothScrollBy((int) (lastTouchDownX - ev.getX()), (int) (lastTouchDownY - ev
						.getY()));
				// Both branches zero the coordinates, so an up with no recorded down measures from
				// the origin.
				lastTouchDownY = 0;
				lastTouchDownX = 0;
				return true;
			} else {
				lastTouchDownY = 0;
				lastTouchDownX = 0;
			}
			break;
		}
		// Down and move events, and up events with short travel, reach here; the detector sees
		// them before ScrollView decides about interception.
		return myGesture.onTouchEvent(ev) ? true : super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return myGesture.onTouchEvent(ev) ? true : super.onTouchEvent(ev);
	}

	private class DefaultGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

	}

}

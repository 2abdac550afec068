package com.zaltatro.common.widget.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.zaltatro.common.utils.DebugLog;

/**
 * 嵌套在可滚动父控件中的ListView，根据手势方向决定是否把滑动交给父控件
 */
public class OverScrollSubListView extends ListView {
	private static final int VERTICAL = 1;
	private static final int HORIZONTAL = 0;

	/**
	 * -1 means no direction yet. It is reset on each ACTION_DOWN and fixed to the first axis whose
	 * drag passes touch slop.
	 */
	private int orientation = -1;
	/**
	 * Set only on ACTION_DOWN in onInterceptTouchEvent; onTouchEvent measures its deltas from
	 * these.
	 */
	private int downY, downX;

	public OverScrollSubListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		DebugLog.logDebug("dev_user", "listView onInterceptTouchEvent: " + ev.getAction());
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			downX = (int) ev.getX();

			// The parent may not intercept at first, so the list gets the gesture first; later
			// events can hand it back.
			setParentScrollAble(false);

			return super.onInterceptTouchEvent(ev);
		case MotionEvent.ACTION_UP:
			setParentScrollAble(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward drag past touch slop at the top of the list frees the parent here;
			// an upward drag stays with the list.
			if (getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0)
					&& ev.getY() - downY > ViewConfiguration.getTouchSlop())
				setParentScrollAble(true);
			break;
		default:
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			orientation = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			float moveY = ev.getY();
			float moveX = ev.getX();
			float ydiff, xdiff;
			ydiff = moveY - downY;
			xdiff = moveX - downX;
			if (orientation == -1) {
				// Vertical is tested first, so a move past slop on both axes counts as vertical.
				if (Math.abs(ydiff) > ViewConfiguration.getTouchSlop()) {
					orientation = VERTICAL;
				} else if (Math.abs(xdiff) > ViewConfiguration.getTouchSlop()) {
					orientation = HORIZONTAL;
				}
			}
			if (orientation == VERTICAL) {
				// If the first item of the list sits at the top edge and the finger moves down, the
				// parent takes over and the list eats the move without scrolling.
				if (getChildCount() > 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) {
					if (ydiff > 0) {
						setParentScrollAble(true);
						return true;
					}
				}

			} else if (orientation == HORIZONTAL) {
				// Every horizontal gesture goes to the parent.
				setParentScrollAble(true);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 是否把滚动事件交给父控件做
	 *
	 * @param flag 为true时允许父控件拦截触摸事件，为false时禁止父控件拦截
	 */
	private void setParentScrollAble(boolean flag) {
		getParent().requestDisallowInterceptTouchEvent(!flag);
	}
}

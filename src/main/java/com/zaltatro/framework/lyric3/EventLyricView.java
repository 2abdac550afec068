/*
 * Turns touch input into vertical dragging and optional flinging over the lyric rows drawn by the
 * base view. onTouchEvent sends down, move, up and cancel to handlers that share the pointer,
 * last-position and velocity-tracker fields. A move becomes a drag only once vertical travel
 * passes the touch slop and beats horizontal travel; each drag step then clamps the delta, moves
 * scrollY and re-picks the focused row. On release the view either flings, when flinging is
 * enabled and the velocity is high enough, or snaps to the focused row, and resetTouchState then
 * clears all per-gesture state.
 */
package com.zaltatro.framework.lyric3;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zaltatro.framework.lyric3.cell.LyricRowCell;

public class EventLyricView extends BaseLyricView {
	/**
	 * Receives slide start, the begin time of each row passed while dragging, and the begin time
	 * of the row where the gesture ends; it may be null, and each call site checks for that.
	 */
	private OnKtvLyricSlidingListener slidingListener;

	/**
	 * 触屏事件
	 */
	private ViewConfiguration viewConfiguration;
	/**
	 * Id of the pointer whose coordinates drive the drag; it is set to -1 by resetTouchState.
	 */
	private int activePointerId;
	private int previousPointerId;
	private int downX;
	private int downY;
	/**
	 * Baseline for the next move's delta; it is advanced only while dragging, so before a drag
	 * starts the delta adds up from the down position.
	 */
	private int lastX;
	private int lastY;
	/**
	 * Vertical delta of the current move, which clampScrollDelta may rewrite before
	 * applyDragScroll subtracts it from scrollY.
	 */
	private int scrollDeltaX;
	private int scrollDeltaY;
	private float touchSlop;
	/**
	 * Recomputed on each release as the end position of the last row; it bounds both the fling
	 * target and the velocity.
	 */
	private float maxScrollY;
	private float minScrollY;
	private float minFlingVelocity; // 最小fling速度
	private VelocityTracker velocityTracker;
	/**
	 * Both limits use -1 to mean no limit.
	 */
	private int topScrollLimit;
	private int bottomScrollLimit;
	/**
	 * When true, onTouchMove reads the active pointer's coordinates instead of index 0.
	 */
	private boolean multiPointer;
	private boolean enabled;

	public EventLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouch();
	}

	public EventLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTouch();
	}

	/**
	 * Defaults are sliding on, flinging off and no scroll limits.
	 */
	private void initTouch() {
		viewConfiguration = ViewConfiguration.get(getContext());
		touchSlop = viewConfiguration.getScaledTouchSlop();
		minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
		minScrollY = 0;
		enabled = true;
		canSlide = true;
		canFling = false;
		topScrollLimit = -1;
		bottomScrollLimit = -1;
	}

	/**
	 * Touches are consumed only while a lyric is loaded and sliding is enabled; pointer down and
	 * up update state and still fall through to super.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canHandleTouch() && isSlideEnabled()) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(event);
				addVelocityMovement(event);
				return true;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(event);
				addVelocityMovement(event);
				return true;
			case MotionEvent.ACTION_UP:
				onTouchUp(event);
				addVelocityMovement(event);
				resetTouchState();
				return true;
			case MotionEvent.ACTION_POINTER_DOWN:
				// The new finger takes over, and the baseline jumps to its position so that the
				// next delta does not include the distance between the two fingers.
				previousPointerId = activePointerId;
				activePointerId = MotionEventCompat.getPointerId(event, event
						.getActionIndex());
				lastY = (int) event.getY(event.getActionIndex());
				lastX = (int) event.getX(event.getActionIndex());
				updateMultiPointer(event);
				addVelocityMovement(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onSecondaryPointerUp(event);
				updateMultiPointer(event);
				addVelocityMovement(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				onTouchUp(event);
				addVelocityMovement(event);
				resetTouchState();
				return true;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * When the active finger lifts, the other of indices 0 and 1 takes over: if index 0 lifts,
	 * index 1 becomes active and the baseline is moved to its position.
	 */
	private void onSecondaryPointerUp(MotionEvent ev) {
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastX = (int) ev.getX(newPointerIndex);
			lastY = (int) ev.getY(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
		}
	}

	private void updateMultiPointer(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		if (pointerCount > 1) {
			multiPointer = true;
		} else {
			multiPointer = false;
		}
	}

	private void addVelocityMovement(MotionEvent event) {
		if (velocityTracker != null) {
			velocityTracker.addMovement(event);
		}
	}

	private void requestParentDisallowIntercept(boolean disallowIntercept) {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallowIntercept);
		}
	}

	/**
	 * Subclasses can override this to turn touch off entirely.
	 */
	protected boolean canHandleTouch() {
		if (lyricData == null || !hasLyric) {
			return false;
		}
		return enabled;
	}

	/**
	 * A drag ends either in a fling or in a snap, never both, because a fling returns early.
	 */
	private void onTouchUp(MotionEvent event) {
		if (userDragging && isFlingEnabled() && velocityTracker != null) {
			maxScrollY = cellViews.get(cellViews.size() - 1).getEndPosition();
			final VelocityTracker velocityTracker = this.velocityTracker;
			// The velocity is in pixels per second and is capped at maxScrollY; with the last row
			// ending at 3000, any faster swipe counts as 3000.
			velocityTracker.computeCurrentVelocity(1000, maxScrollY);
			final int initialVelocity = (int) velocityTracker
					.getYVelocity(activePointerId);
			if (Math.abs(initialVelocity) > minFlingVelocity) {
				freezeLayout = true;
				fling((int) scrollY, initialVelocity);
				return;
			}
		}

		if (userDragging) {
			// focusIndex is the row chosen by the last applyDragScroll.
			LyricRowCell cellView = cellViews.get(focusIndex);
			if (cellView != null) {
				if (null != slidingListener) {
					slidingListener.onSlideStop(cellView.getBeginTime());
				}
				// Snap so the focused row's start lines up with the scroll position. Updates are
				// locked until MSG_UNLOCK_SCROLL fires 500 ms later.
				float scrollY = cellViews.get(focusIndex).getStartPosition();
				scrollToOffset(scrollY - this.scrollY, needsScrollAnimation());
				currentTime = cellView.getBeginTime();
				playIndex = findCurrentIndex(currentTime);
				lockUpdate = true;
				handler.removeMessages(MSG_UNLOCK_SCROLL);
				handler.sendEmptyMessageDelayed(MSG_UNLOCK_SCROLL, 500);
			}
		}
	}

	/**
	 * Every gesture starts here: the baseline and the active pointer are set from pointer index 0.
	 */
	private void onTouchDown(MotionEvent event) {
		lastX = downX = (int) event.getX();
		lastY = downY = (int) event.getY();
		userTouching = true;
		activePointerId = MotionEventCompat.getPointerId(event, 0);
		previousPointerId = activePointerId;
		// Stops parent views from taking the vertical drag. The reset in resetTouchState releases
		// this again.
		requestParentDisallowIntercept(true);
		// A new tracker is made on every down and recycled in resetTouchState.
		velocityTracker = VelocityTracker.obtain();
		handler.removeMessages(MSG_START_FLING);
	}

	/**
	 * Runs after up or cancel, and in the middle of a move when a horizontal swipe is detected; it
	 * lets the parent intercept again and recycles the tracker.
	 */
	private void resetTouchState() {
		requestParentDisallowIntercept(false);
		downX = downY = 0;
		scrollDeltaX = scrollDeltaY = 0;
		lastX = lastY = 0;
		multiPointer = false;
		userDragging = false;
		userTouching = false;
		activePointerId = -1;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void onTouchMove(MotionEvent event) {
		final int index = MotionEventCompat.findPointerIndex(event,
				activePointerId);
		// If the active pointer is missing from this event, pointer 0 is adopted and this move is
		// skipped.
		if (index == -1) {
			activePointerId = event.getPointerId(0);
			return;
		}
		int y = (int) (multiPointer ? event.getY(index) : event.getY());
		int x = (int) (multiPointer ? event.getX(index) : event.getX());
		int deltaY = y - lastY;
		int deltaX = x - lastX;
		int offsetX = Math.abs(deltaX);
		int offsetY = Math.abs(deltaY);

		// A clearly horizontal swipe ends the gesture so the parent can handle it. With a slop of
		// 8, deltaX 20 and deltaY 5 pass both tests (20 > 16 and 20 > 10).
		if (offsetX > 2 * touchSlop && offsetX > offsetY * 2) {
			resetTouchState();
			lastX = x;
			lastY = y;
		}

		// Because the baseline stays fixed until a drag starts, moves of 3, 4 and 5 px give deltas
		// of 3, 7 and 12; with a slop of 8 the drag starts at 12, and that whole 12 px is scrolled
		// at once.
		if (!userDragging && offsetY > touchSlop) {
			if (offsetY > offsetX) {
				if (null != slidingListener) {
					slidingListener.onSlideStart();
				}
				userDragging = true;
			}
		}

		if (userDragging) {
			scrollDeltaY = deltaY;
			lastY = y;
			lastX = x;
			applyDragScroll();
			invalidate();
		}
	}
	
	/**
	 * Passes each begin time reported through this hook on to the listener's onSlideMove.
	 */
	@Override
	protected void onCellBegin(long bTime) {
		if (null != slidingListener) {
			slidingListener.onSlideMove(bTime);
		}
	}

	/**
	 * A finger moving down gives a positive delta, which lowers scrollY and shows earlier rows.
	 * The focused row is the one under the middle of the first line at the start offset, and it is
	 * kept within the cut range.
	 */
	private void applyDragScroll() {
		clampScrollDelta();
		scrollY -= scrollDeltaY;
		focusIndex = getIndexAtY(0, startOffsetY + fontHeight / 2
				+ cellMargin / 2);
		if (cutStartIndex != -1 && focusIndex < cutStartIndex) {
			focusIndex = cutStartIndex;
		}

		if (cutEndIndex != -1 && focusIndex > cutEndIndex) {
			focusIndex = cutEndIndex;
		}

		setPlayingCell(focusIndex, true, false, "startDrag");
		if (slidingListener != null) {
			LyricRowCell cellView = cellViews.get(focusIndex);
			if (cellView != null) {
				slidingListener.onSlideMove(cellView.getBeginTime());
			}
		}
	}

	// Clamps the drag delta so that scrolling stays within the configured top/bottom limits
	private void clampScrollDelta() {
		// Top limit: the new scrollY may not drop below the height of the rows before the cut
		// minus topScrollLimit. For example, with scrollY 100, delta 80, limit 50 and height 120,
		// the delta becomes 30 and scrollY stops at 70.
		if (topScrollLimit != -1 || bottomScrollLimit != -1) {
			if (topScrollLimit != -1) {
				float scrollY = this.scrollY - scrollDeltaY;
				float height = 0;
				if (cutStartIndex > 0) {
					height = getHeightBetween(0, (cutStartIndex - 1));
				}
				if (topScrollLimit + scrollY < height) {
					scrollDeltaY = (int) (this.scrollY + topScrollLimit - height);
				}
			}

			// Bottom limit: the height is that of the rows up to cutEndIndex, or the last row's
			// end when there is no cut; an overshoot pins the new scrollY at height + limit -
			// normal cell height + 1.
			if (bottomScrollLimit != -1) {
				float scrollY = this.scrollY - scrollDeltaY;
				float height = 0;
				if (cutEndIndex > -1) {
					height = getHeightBetween(0, cutEndIndex);
				} else {
					height = cellViews.get(cellViews.size() - 1)
							.getEndPosition();
				}
				if (scrollY > height + bottomScrollLimit - getNormalCellHeight()) {
					scrollDeltaY = (int) (this.scrollY - height
							- bottomScrollLimit + getNormalCellHeight() - 1);
				}
			}
		}
	}

	/**
	 * Returns the row index where the fling will land, or -1 while a scroll is already running.
	 */
	public int fling(int startY, int velocityY) {
		if (!scrolling) {
			scrolling = true;
			// The velocity is negated because an upward swipe, which has a negative finger
			// velocity, must increase scrollY; the scroll range is minScrollY to maxScrollY.
			this.scroller.fling(0, startY, 0, -velocityY, 0, 0, (int) minScrollY, (int) maxScrollY);
			long duration = scroller.getDuration();
			int index = findIndexAtOffset(scroller.getFinalY());
			LyricRowCell cellView = cellViews.get(index);
			if (cellView != null) {
				if (null != slidingListener) {
					final LyricRowCell cv = cellView;
					// onSlideStop is delayed by the fling's duration so that it fires about when
					// the scroller settles.
					postDelayed(new Runnable() {

						@Override
						public void run() {
							slidingListener.onSlideStop(cv.getBeginTime());
						}

					}, duration);
				}
				
				currentTime = cellView.getBeginTime();
				lockUpdate = true;
				handler.removeMessages(MSG_UNLOCK_SCROLL);
				handler.sendEmptyMessageDelayed(MSG_UNLOCK_SCROLL, 5000);
				handler.removeMessages(MSG_UNLOCK_FREEZE);
				// MSG_UNLOCK_FREEZE is set 500 ms after MSG_UNLOCK_SCROLL.
				handler.sendEmptyMessageDelayed(MSG_UNLOCK_FREEZE,
						5000 + 500);
			}
			invalidate();
			return index;
		}
		return -1;
	}

	/**
	 * Offsets above startOffsetY map to row 0. Otherwise rows are stacked from 0 by height and the
	 * row containing the offset is returned, or the last row if none does. For example, with three
	 * 40 px rows, an offset of 50 falls in the range [40, 80) and gives row 1.
	 */
	private int findIndexAtOffset(float offsetY) {
		int index = cellViews.size() - 1;
		if (startOffsetY - offsetY <= 0) {
			float height = 0;
			for (int i = 0; i < cellViews.size(); i++) {
				LyricRowCell cellView = cellViews.get(i);
				if (height - offsetY <= 0
						&& 0 < height + cellView.getHeight() - offsetY) {
					index = i;
					break;
				}
				height += cellView.getHeight();
			}
		} else {
			index = 0;
		}
		return index;
	}
	
	/**
	 * Sliding and flinging both also require enabled.
	 */
	protected boolean isSlideEnabled() {
		return canSlide && enabled;
	}
	
	protected boolean isFlingEnabled() {
		return canFling && enabled;
	}

	private boolean canSlide;
	private boolean canFling;

	public void setCanSlide(boolean canSlide) {
		this.canSlide = canSlide;
	}

	public void setCanFling(boolean canFling) {
		this.canFling = canFling;
	}

	/**
	 * Pass -1 for either limit to turn it off; values are in the same units as scrollY.
	 */
	public void setScrollLimits(int topLimit, int bottomLimit) {
		this.topScrollLimit = topLimit;
		this.bottomScrollLimit = bottomLimit;
	}

	/**
	 * 设置监听事件
	 */
	public void setOnKtvLyricSlidingListener(OnKtvLyricSlidingListener listener) {
		this.slidingListener = listener;
	}

	public interface OnKtvLyricSlidingListener {
		void onSlideStart();

		void onSlideStop(long newTime);

		void onSlideMove(long newTime);
	}
}

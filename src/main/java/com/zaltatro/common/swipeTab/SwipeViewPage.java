/*
 * Lets a SwipeCallback veto horizontal drags toward either neighbour page. allowed records the x
 * of each touch-down and compares later events against it. A move to the right asks
 * canSwipeToPrevious, and a move to the left asks canSwipeToNext. When the callback says no, both
 * interception and the pager's own touch handling are skipped.
 */
package com.zaltatro.common.swipeTab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager whose swiping to the neighbour pages is allowed by a SwipeCallback.
 */
public class SwipeViewPage extends ViewPager {

    public interface SwipeCallback {
        boolean canSwipeToPrevious();

        boolean canSwipeToNext();
    }

    private SwipeCallback swipeCallback;
    private float downX;

    public SwipeViewPage(Context context) {
        super(context);
    }

    public SwipeViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeCallback(SwipeCallback callback) {
        this.swipeCallback = callback;
    }

    /**
     * Shows page item; isClearPage jumps there without the scroll animation.
     */
    public void scrollToItem(int item, boolean isClearPage) {
        if (item != getCurrentItem()) {
            // The second argument of setCurrentItem is smoothScroll, so isClearPage true jumps
            // without animation; asking for the page already shown does nothing.
            setCurrentItem(item, !isClearPage);
        }
    }

    public void recycle() {
        swipeCallback = null;
        setAdapter(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowed(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return allowed(ev) && super.onTouchEvent(ev);
    }

    private boolean allowed(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // A down event always passes so the pager sees the gesture start; with no callback
            // every event passes, and so does a dx of exactly 0.
            return true;
        }
        if (swipeCallback == null) {
            return true;
        }
        float dx = ev.getX() - downX;
        return dx > 0 ? swipeCallback.canSwipeToPrevious() : dx < 0 ? swipeCallback.canSwipeToNext() : true;
    }
}

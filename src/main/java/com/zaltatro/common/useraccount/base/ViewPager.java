/*
 * The app's base ViewPager with programmatic scrolling gated by a canScroll flag.
 * onInterceptTouchEvent sets that flag from each touch action, unless the scrolling flag is on,
 * which forces it true. Both flags start false, so scrollTo calls are ignored until a touch-up,
 * setScanScroll(true) or setScrolling(true) enables them.
 */
package com.zaltatro.common.useraccount.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPager extends com.zaltatro.common.base.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager(Context context) {
        super(context);
    }

    boolean scrolling = false;

    public void setScrolling(boolean listening) {
        this.scrolling = listening;
    }

    private boolean canScroll = false;

    public void setScanScroll(boolean canscroll) {
        this.canScroll = canscroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        // While canScroll is false the call is dropped, not deferred.
        if (canScroll) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrolling) {
            setScanScroll(true);
            return super.onInterceptTouchEvent(event);// 返回父类的拦截事件
        } else {
            // Down and move disable scrollTo and up re-enables it, so programmatic scrolls during
            // a gesture are ignored. Other actions, such as cancel, leave the flag as it was, and
            // every path still defers interception to the parent.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                setScanScroll(false);

            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setScanScroll(false);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                setScanScroll(true);
            }

            return super.onInterceptTouchEvent(event);// 返回父类的拦截事件
        }

    }

}

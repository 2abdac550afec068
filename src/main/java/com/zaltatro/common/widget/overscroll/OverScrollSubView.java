/*
 * Lets a ScrollView nested in a scrollable parent hand the drag to that parent at its edges. A
 * down event records currentY and blocks parent interception. Moves release the parent when the
 * content fits the view, or when the view is at its top and the finger goes down, or at its bottom
 * and the finger goes up.
 */
package com.zaltatro.common.widget.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 嵌套在可滚动父控件中的ScrollView，滚动到边界时把滑动交给父控件
 */
public class OverScrollSubView extends ScrollView {
    /**
     * Last Y of the finger, set on down and updated on every move in onTouchEvent, so direction
     * compares only consecutive events.
     */
    int currentY;

    public OverScrollSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            currentY = (int) ev.getY();
            setParentScrollAble(false);

            return super.onInterceptTouchEvent(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            setParentScrollAble(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // A child taller than the view means the view can scroll itself, so the parent stays
            // blocked; otherwise a drag past touch slop from the down point lets the parent
            // intercept.
            if (getChildAt(0).getMeasuredHeight() > getMeasuredHeight()) {
                flag = false;
            } else if (Math.abs(ev.getY() - currentY) > ViewConfiguration.getTouchSlop()) {
                flag = true;
            }
            setParentScrollAble(flag);
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final View view = getChildAt(0);
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Maximum scroll offset: a 1500 px child in a 1000 px view gives 500, so scrollY 500
            // with the finger moving up hands the move to the parent.
            int height = view.getMeasuredHeight() - getMeasuredHeight();
            final int scrollY = getScrollY();
            int ev_y = (int) ev.getY();
            if (currentY < ev_y) {// 手势下滑
                // 当滚动到最上端时，让外层布局滚动
                if (scrollY <= 0) {
                    setParentScrollAble(true);
                    currentY = ev_y;
                    return false;
                } else {
                    setParentScrollAble(false);
                }
            } else if (currentY > ev_y) {// 手势上滑
                // At the bottom and dragging up, the parent gets the gesture and false leaves
                // the move unconsumed.
                if (scrollY >= height) {
                    setParentScrollAble(true);
                    currentY = ev_y;
                    return false;
                } else {
                    setParentScrollAble(false);
                }
            }
            currentY = ev_y;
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

/*
 * Turns a gallery into one that moves exactly one item per horizontal fling. It also claims a
 * touch sequence only when it is mostly horizontal. Interception is handled by a gesture detector
 * whose scroll listener answers true when horizontal movement outweighs vertical. A fling is
 * turned into a single left or right d-pad key press on the gallery.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.zaltatro.common.utils.DebugLog;

public class KGSlideOnePageGallery extends Gallery {

    private GestureDetector gestureDetector = new GestureDetector(new ScrollGestureListener());

    public KGSlideOnePageGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KGSlideOnePageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 判断是否右滑
     */
    private boolean isRightward(MotionEvent e1, MotionEvent e2) {
        if (e2.getX() > e1.getX()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here steals the touch from child views; a mostly vertical drag returns
        // false and stays with the children.
        return gestureDetector.onTouchEvent(ev);
    }


    void scrollByMotionEvent(MotionEvent e1, MotionEvent e2) {
        if (e1 != null && e2 != null) {

            DebugLog.logInfo("KGSlideOnePageGallery",
                    "ScrollingByMotionEvent----e1:" + e1.getX() + "---e2:" + e2.getX());


            int keyCode;
            // Swiping right brings the previous item into view, so it maps to DPAD_LEFT, and a
            // leftward swipe maps to DPAD_RIGHT.
            if (isRightward(e1, e2)) {
                keyCode = android.view.KeyEvent.KEYCODE_DPAD_LEFT;
            } else {
                keyCode = android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
            }
            // The key press is passed to the gallery's own key handling, which moves the selection
            // one position as a d-pad press would.
            onKeyDown(keyCode, null);
        }
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            DebugLog.logInfo("KGSlideOnePageGallery", "onScroll---e1:" + e1.getX() + "---e2:" + e2.getX());

            DebugLog.logInfo("KGSlideOnePageGallery", "onScroll---distanceX:" + distanceX + "---distanceY:" + distanceY);
            // distanceX--表示水平滚动的偏移值
            // distanceY--表示垂直滚动的偏移值

            if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                DebugLog.logInfo("KGSlideOnePageGallery", "返回值：false");
                return false;// 如果是在垂直方向滑动，交由ListView处理
            } else {
                DebugLog.logInfo("KGSlideOnePageGallery", "返回值：true");
                return true;
            }
        }
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Replaces the default fling, which can travel several items, with one key step; mostly
        // vertical flings return false without moving.
        if (Math.abs(velocityY) >= Math.abs(velocityX)) {
            return false;
        } else {
            scrollByMotionEvent(e1, e2);
            return true;
        }
    }
}

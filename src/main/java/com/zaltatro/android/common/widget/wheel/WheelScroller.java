package com.zaltatro.android.common.widget.wheel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Turns touch moves, flings and startScroll() animations into onScrollBy() deltas. A Scroller
 * animation is stepped by Handler messages that re-post themselves until it finishes.
 */
public class WheelScroller {

    /**
     * A SCROLL_FLING run ends in finishScrolling(), which starts a SCROLL_FINISH run. Only the end
     * of a SCROLL_FINISH run calls notifyScrollEnd().
     */
    private final int SCROLL_FLING = 0;

    private final int SCROLL_FINISH = 1;

    public WheelScroller(Context context, OnWheelScrollListener listener) {
        gestureDetector = new GestureDetector(context, gestureListener);
        // With long press off, holding the finger still does not stop the detector from reporting
        // a later fling.
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(context);

        this.listener = listener;
        this.context = context;
    }

    public void setInterpolator(Interpolator interpolator) {

        // The running animation is dropped, not carried over; the new Scroller starts idle.
        scroller.forceFinished(true);
        scroller = new Scroller(context, interpolator);
    }

    public void startScroll(int distance, int time) {

        scroller.forceFinished(true);
        // Deltas are lastY - currY, so a distance of 100 reaches the listener as deltas summing to
        // -100.
        lastY = 0;
        // A time of 0 falls back to 400 ms.
        scroller.startScroll(0, 0, 0, distance, time != 0 ? time : 400);
        scheduleMessage(SCROLL_FLING);

        notifyScrollStart();
    }

    public void stopScrolling() {

        scroller.forceFinished(true);
    }

    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                lastTouchY = event.getY();
                // A new touch stops any scrolling that is still running.
                scroller.forceFinished(true);
                clearMessages();
                break;

            case MotionEvent.ACTION_MOVE:
                // Truncated to whole pixels. lastTouchY only advances once a pixel is passed, so
                // slow sub-pixel moves add up instead of being lost.
                int distanceY = (int) (event.getY() - lastTouchY);
                if (distanceY != 0) {
                    notifyScrollStart();
                    listener.onScrollBy(distanceY);
                    lastTouchY = event.getY();
                }
                break;
        }

        // An up that the detector did not treat as a fling ends the gesture here. A fling ends
        // from the handler once its animation stops.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {

            finishScrolling();
        }

        return true;
    }

    // Messages
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int currentY = scroller.getCurrY();
            int delta = lastY - currentY;
            lastY = currentY;
            if (delta != 0) {
                listener.onScrollBy(delta);
            }

            // scrolling is not finished when it comes to final Y
            // so, finish it manually
            if (Math.abs(currentY - scroller.getFinalY()) < 1) {
                currentY = scroller.getFinalY();
                scroller.forceFinished(true);
            }
            // Within 1 px of the final Y the Scroller was forced finished above. Until then the
            // same message type is re-posted with no delay.
            if (!scroller.isFinished()) {
                handler.sendEmptyMessage(msg.what);
            } else if (msg.what == SCROLL_FLING) {
                finishScrolling();
            } else {
                notifyScrollEnd();
            }
        }
    };

    private GestureDetector gestureDetector;

    // animation scroller
    private Scroller scroller;
    private int lastY;
    private float lastTouchY;

    // gesture listener
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolling is done in onTouchEvent()
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Starting at 0 with a negated velocity makes lastY - currY follow the finger. Y is
            // bounded only by the int range.
            lastY = 0;
            scroller.fling(0, lastY, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            scheduleMessage(SCROLL_FLING);
            return true;
        }
    };

    /**
     * Clearing first keeps at most one step loop pending.
     */
    private void scheduleMessage(int msg) {
        clearMessages();
        handler.sendEmptyMessage(msg);
    }

    private void clearMessages() {
        handler.removeMessages(SCROLL_FLING);
        handler.removeMessages(SCROLL_FINISH);
    }
    /**
     * Sends scrolling listener a "Finished" event. Used internally to handle scrolling.
     */
    private void finishScrolling() {
        // This runs before SCROLL_FINISH is queued. A scroll the listener starts here keeps
        // running under SCROLL_FINISH and ends with onScrollEnd(), not a second onScrollCancel().
        listener.onScrollCancel();
        scheduleMessage(SCROLL_FINISH);
    }

    // Listener for wheel scrolling events
    public interface OnWheelScrollListener {

        /** Tells the listener that the wheel started scrolling. */
        void onScrollStart();

        /** Tells the listener to scroll by the given distance. */
        void onScrollBy(int deltaY);

        /** Tells the listener that the wheel ended scrolling. */
        void onScrollEnd();

        /**
         * Tells the listener that the wheel was released: on a {@link MotionEvent#ACTION_UP} event that was not a
         * fling, or when a fling has ended
         */
        void onScrollCancel();
    }

    /** Whether the wheel is scrolling now. */
    private boolean isScrolling;

    private OnWheelScrollListener listener;
    private Context context;

    /** Notifies listeners about starting scrolling value. */
    private void notifyScrollStart() {
        // The flag makes start and end fire once per scroll session, however many moves or steps
        // happen.
        if (!isScrolling) {
            isScrolling = true;
            listener.onScrollStart();
        }
    }

    /** Notifies listeners about end of scrolling value. */
    void notifyScrollEnd() {
        if (isScrolling) {
            listener.onScrollEnd();
            isScrolling = false;
        }
    }
}

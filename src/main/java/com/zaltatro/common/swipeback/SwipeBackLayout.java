package com.zaltatro.common.swipeback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an activity's content: a drag that starts at the left edge and goes right past a third of
 * the width closes the activity. Drags that start on an ignored view, or any drag while the
 * gesture is disabled, are left to the content.
 */
public class SwipeBackLayout extends FrameLayout {
    private static final int EDGE_SIZE_DP = 24;
    /** The left edge, the only one a drag back starts from. */
    public static final int EDGE_LEFT = 1;

    private Activity activity;
    private boolean enableGesture = true;
    private boolean allAreaCanScroll;
    private int edgeFlags = EDGE_LEFT;
    private final List<View> ignoredViews = new ArrayList<View>();
    private float downX;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    /**
     * Moves the activity's content into this layout.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup content = (ViewGroup) decor.findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) content.getParent();
        int index = parent.indexOfChild(content);
        parent.removeView(content);
        addView(content);
        parent.addView(this, index, content.getLayoutParams());
    }

    public void setEnableGesture(boolean enable) {
        this.enableGesture = enable;
    }

    /**
     * Which edges start the drag (EDGE_LEFT); without EDGE_LEFT no drag closes the activity.
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    /**
     * true: the drag may start anywhere, not only at the left edge.
     */
    public void setAllAreaCanScroll(boolean allArea) {
        this.allAreaCanScroll = allArea;
    }

    /**
     * Closes the activity as a finished swipe does.
     */
    public void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    public void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enableGesture || (edgeFlags & EDGE_LEFT) == 0) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            float edge = EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
            downX = ev.getX();
            dragging = (allAreaCanScroll || downX <= edge) && !onIgnoredView(ev);
            return false;
        }
        return dragging && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getX() - downX > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableGesture || !dragging) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP) {
            dragging = false;
            if (ev.getX() - downX > getWidth() / 3f && activity != null) {
                activity.finish();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }

    private boolean onIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            if (view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }
}

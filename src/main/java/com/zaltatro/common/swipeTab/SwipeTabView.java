/*
 * Builds one equal-weight TextView per title, each reporting its own index when clicked, and draws
 * a 4-pixel bar along the bottom edge. Two positions are kept apart: currentItem marks which title
 * is selected, while indicatorItem plus indicatorOffset place the bar, so a swipe can slide the
 * bar between tabs without changing the selection. setCurrentItem updates both and snaps the
 * offset to 0; onDraw only reads the bar state that updateIndicator stores.
 */
package com.zaltatro.common.swipeTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Row of tab titles with an indicator under the current one. A click on a title goes to the
 * OnTabSelectedListener; the pager moves the indicator through updateIndicator.
 */
public class SwipeTabView extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabClicked(int item);
    }

    private OnTabSelectedListener listener;
    private int currentItem;
    private int indicatorItem;
    private float indicatorOffset;
    private final Paint indicatorPaint = new Paint();

    public SwipeTabView(Context context) {
        this(context, null);
    }

    public SwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default, so without this the indicator would never be
        // drawn.
        setWillNotDraw(false);
        indicatorPaint.setColor(0xFF1E88E5);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setTabArray(List<CharSequence> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabClicked(index);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the current tab while it still exists, else takes the last one: current 4 with 3
        // titles gives 2, and no titles gives 0.
        setCurrentItem(Math.min(currentItem, Math.max(0, titles.size() - 1)));
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
        updateIndicator(item, 0f, 0);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void updateIndicator(int item, float offset, int offsetPixels) {
        indicatorItem = item;
        indicatorOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) count;
        // The bar is one tab wide and starts at item plus offset: width 300, 3 tabs, item 1 and
        // offset 0.5 give left 150 and right 250.
        float left = (indicatorItem + indicatorOffset) * tabWidth;
        canvas.drawRect(left, getHeight() - 4, left + tabWidth, getHeight(), indicatorPaint);
    }
}

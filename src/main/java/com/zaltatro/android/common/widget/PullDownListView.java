package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that can be pulled down; its scroll listener hears the scroll state and position.
 */
public class PullDownListView extends ListView {

    public interface OnListScrollListener {
        void handleScrollState(AbsListView view, int scrollState);

        void handleScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

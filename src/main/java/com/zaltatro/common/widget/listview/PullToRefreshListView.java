/*
 * The list itself is a plain ListView from createRefreshableView, and setAdapter and
 * setOnItemClickListener pass straight through to it. The base class asks the two readiness checks
 * whether the list sits at its top or bottom edge before it takes over a pull. The constructor
 * installs a scroll listener on the list; calling setOnScrollListener on the list again would
 * replace it and stop both callbacks.
 */
package com.zaltatro.common.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;

/**
 * A ListView that can be pulled to refresh. It also reports when its first or last item comes
 * into view while scrolling.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener lastItemVisibleListener;
    private OnFirstItemVisibleListener firstItemVisibleListener;
    private boolean lastItemShown;
    private boolean firstItemShown;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 5 items visible from index 10 of 15 gives 10 + 5 >= 15, so the last is
                // shown. An empty list counts as neither end.
                boolean last = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                if (last && !lastItemShown && lastItemVisibleListener != null) {
                    lastItemVisibleListener.onLastItemVisible();
                }
                // Stored on every scroll, so the callback fires again only after the item has left
                // view and come back.
                lastItemShown = last;
                boolean first = totalItemCount > 0 && firstVisibleItem == 0;
                if (first && !firstItemShown && firstItemVisibleListener != null) {
                    firstItemVisibleListener.onFirstItemVisible();
                }
                firstItemShown = first;
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The attrs are not applied to the inner list.
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // An empty list is ready; the short-circuit also keeps getChildAt(0) from running with no
        // children. Otherwise position 0 must be showing with its top not above the top padding,
        // that is, scrolled fully up.
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        // Checked before getChildAt, which would return null when there are no children.
        if (list.getChildCount() == 0) {
            return true;
        }
        // The last adapter item must be visible with its bottom inside the bottom padding, that
        // is, scrolled fully down.
        return list.getLastVisiblePosition() == count - 1
                && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        this.lastItemVisibleListener = listener;
    }

    public void setOnFirstItemVisibleListener(OnFirstItemVisibleListener listener) {
        this.firstItemVisibleListener = listener;
    }
}

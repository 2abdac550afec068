/*
 * Pauses Glide image requests while a list is touched or flung and resumes them when it comes to
 * rest. It handles both AbsListView scroll callbacks and the ones forwarded by PullDownListView.
 * Both state callbacks share applyScrollState and a RequestManager fetched on first use, while the
 * position callbacks do nothing. Because it extends the RecyclerView listener, one instance can be
 * attached to either kind of list.
 */
package com.zaltatro.android.common.utils;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.widget.PullDownListView;

public class GlideListViewScrollListener extends GlideRecyclerScrollListener implements AbsListView.OnScrollListener,PullDownListView.OnListScrollListener {
    /**
     * Separate from the superclass's private field, so the ListView path and the RecyclerView path
     * each fetch and keep their own manager.
     */
    private RequestManager glideManager;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        applyScrollState(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    @Override
    public void handleScrollState(AbsListView view, int scrollState) {
        // Same handling as onScrollStateChanged, for state changes that PullDownListView forwards.
        applyScrollState(view, scrollState);
    }

    @Override
    public void handleScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Takes the RequestManager from the list's context on first use (Glide.with never returns
     * null), then resumes requests at rest and pauses them while touched or flung.
     */
    private void applyScrollState(AbsListView view, int scrollState) {
        if (glideManager==null){
            glideManager = Glide.with(view.getContext());
        }
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                glideManager.resumeRequests();
                break;
            //滑动时
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                glideManager.pauseRequests();
                break;
            //惯性滑动
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                glideManager.pauseRequests();
                break;
            default:
                break;
        }
    }
}

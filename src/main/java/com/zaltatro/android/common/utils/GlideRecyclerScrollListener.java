/*
 * Pauses Glide requests while a RecyclerView settles after a fling and resumes them at rest;
 * dragging leaves requests as they are.
 */
package com.zaltatro.android.common.utils;

import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class GlideRecyclerScrollListener extends RecyclerView.OnScrollListener {
    private RequestManager glideManager;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // The manager is fetched once, from the first view's context, and reused for later events.
        if (glideManager==null) glideManager = Glide.with(recyclerView.getContext());
        if (glideManager!=null){
            switch (newState){
                case RecyclerView.SCROLL_STATE_IDLE://静止，没有滚动
                    glideManager.resumeRequests();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    //自动滚动开始，惯性滚动
                    glideManager.pauseRequests();
                    break;
                // Dragging lands here, so requests keep loading under the finger.
                default:
                    break;
            }
        }
    }
}

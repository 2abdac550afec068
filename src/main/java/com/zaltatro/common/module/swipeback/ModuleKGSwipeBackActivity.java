/*
 * Swipe-back activity whose gesture and swipe transitions are turned on or off by the boolean
 * intent extra "canSwipe", which defaults to true. The layout tracks only the left edge and lets
 * the gesture start anywhere.
 */
package com.zaltatro.common.module.swipeback;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.module.deletate.TitleBarDelegate;
import com.zaltatro.common.swipeback.SwipeBackLayout;

public class ModuleKGSwipeBackActivity extends ModuleSwipeBackActivity {
    protected boolean swipeEnabled;
    protected SwipeBackLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, because the parent's onCreate creates the helper that getSwipeBackLayout
        // reads; calling it earlier would throw a NullPointerException.
        super.onCreate(savedInstanceState);
        this.swipeEnabled = getIntent().getBooleanExtra("canSwipe", true);
        if (this.swipeEnabled) {
            overridePendingTransition(AppResources.anim.comm_activity_open_swipe, AppResources.anim.comm_activity_exit_swipe);
        }
        this.swipeLayout = getSwipeBackLayout();
        this.swipeLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        this.swipeLayout.setAllAreaCanScroll(true);
        this.swipeLayout.setEnableGesture(this.swipeEnabled);
    }

    @Override
    public void finish() {
        super.finish();
        // The swipe animation pair takes effect here because overridePendingTransition is called
        // right after finish(); with swipe disabled, the default close transition stays.
        if (this.swipeEnabled) {
            overridePendingTransition(AppResources.anim.comm_activity_open_swipe, AppResources.anim.comm_activity_exit_swipe);
        }
    }

    private TitleBarDelegate.BackClickListener backClickListener = new TitleBarDelegate.BackClickListener() {
        @Override
        public void onClick(View v) {
            closeSwipe();
        }
    };
}

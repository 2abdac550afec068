package com.zaltatro.android.common.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.activity.AbsBaseFragment;

/**
 * Fragment that runs delegates: enable them in onActivityCreated, then initDelegates binds them to
 * the fragment's view. The subclass hooks (initViews, onRefreshData, getFragmentType...) are
 * called from here.
 */
public abstract class DelegateFragment extends AbsBaseFragment {
    private TitleBarDelegate titleDelegate;
    private FragmentSwipeDelegate swipeDelegate;
    private LocationDelegate locationDelegate;
    private final SlideDelegate slideDelegate = new SlideDelegate();

    /**
     * Whether the fragment may slide, set through getSlideDelegate().
     */
    public static class SlideDelegate {
        private boolean slidingEnabled = true;

        public void setSlidingEnabled(boolean enabled) {
            slidingEnabled = enabled;
        }

        public boolean isSlidingEnabled() {
            return slidingEnabled;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * Sets up what the page needs before its views are bound.
     */
    protected void initViews() {
    }

    public void enableTitleDelegate() {
        titleDelegate = new TitleBarDelegate(this);
    }

    public void enableSwipeDelegate(SwipeDelegate.TabSwipeListener listener) {
        swipeDelegate = new FragmentSwipeDelegate(this, listener);
    }

    public void initDelegates() {
        if (titleDelegate != null) {
            titleDelegate.bindViews();
        }
        if (swipeDelegate != null) {
            swipeDelegate.setupViews();
        }
    }

    public TitleBarDelegate getTitleDelegate() {
        return titleDelegate;
    }

    public FragmentSwipeDelegate getSwipeDelegate() {
        return swipeDelegate;
    }

    public SlideDelegate getSlideDelegate() {
        return slideDelegate;
    }

    @Override
    public boolean isSlidable() {
        return slideDelegate.isSlidingEnabled();
    }

    /**
     * Lets the list locate the playing song: adapter scrolls the list, listener hears clicks on
     * the location button.
     */
    public void bindScrollHelper(LocationDelegate.ScrollViewAdapter adapter, LocationDelegate.LocationClickListener listener,
            int scrollLocationType) {
        locationDelegate = new LocationDelegate(this, adapter, listener, scrollLocationType, false, getView());
    }

    public LocationDelegate getLocationDelegate() {
        return locationDelegate;
    }

    public AbsBaseActivity getHostActivity() {
        return getBaseActivity();
    }

    public AbsBaseActivity getDelegateHelper() {
        return getBaseActivity();
    }

    public Activity getHostContext() {
        return getActivity();
    }

    public Context getActivityContext() {
        return getActivity();
    }

    public Context getFragmentContext() {
        return getActivity();
    }

    public PackageManager getPackageManager() {
        return getAppPackageManager();
    }

    /**
     * The page's name in play and statistics sources.
     */
    public String getPagePath() {
        return getClass().getSimpleName();
    }

    public String getSourcePath() {
        return getPagePath();
    }

    public String getPlaySourcePath() {
        return getPagePath();
    }

    public String getPlaySource() {
        return getPagePath();
    }

    public String getSourceName() {
        return getPagePath();
    }

    public int getFragmentType() {
        return 0;
    }

    /**
     * The page's id in statistics.
     */
    public int getPageId() {
        return 0;
    }

    public boolean isTitleBarVisible() {
        return true;
    }

    public boolean isShowingBottomBar() {
        return false;
    }

    public boolean hasPlayingBar() {
        return isShowingBottomBar();
    }

    public boolean isLastTabSwipeLocked() {
        return false;
    }

    @Override
    public void onFragmentRefresh() {
        super.onFragmentRefresh();
        onRefreshData();
    }

    protected void onRefreshData() {
    }

    public void onSlideStart(boolean toLeft) {
    }

    public void onSlideEnd(boolean toLeft) {
    }

    /**
     * Shows the player page; this app has none, so it stays on the current page.
     */
    public void showPlayerFragment(boolean anim) {
    }

    /**
     * Frees what the page holds when it closes.
     */
    public void releaseResources() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (swipeDelegate != null) {
            swipeDelegate.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (titleDelegate != null) {
            titleDelegate.release();
        }
    }
}

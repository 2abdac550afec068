package com.zaltatro.android.common.delegate;

import android.support.v4.view.PagerAdapter;

import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.shiqu.R;

/**
 * Base for a tab strip paired with a pager. Pager events go to the TabSwipeListener, and the tab
 * indicator follows the scroll.
 */
public abstract class SwipeDelegate extends BaseDelegate implements ViewPager.OnPageChangeListener,
SwipeTabView.OnTabSelectedListener,SwipeViewPage.SwipeCallback {
    private SwipeTabView tabView;
    private SwipeViewPage viewPage;
    private PagerAdapter adapter;
    private TabSwipeListener swipeListener;

    public SwipeDelegate(DelegateFragment delegateFragment, TabSwipeListener tabSelectedListener) {
        super(delegateFragment);
        swipeListener = tabSelectedListener;
    }

    public SwipeDelegate(DelegateActivity delegateActivity, TabSwipeListener tabSelectedListener) {
        super(delegateActivity);
        swipeListener = tabSelectedListener;
    }

    protected abstract PagerAdapter createAdapter();

    protected PagerAdapter getAdapter(){
        return adapter;
    }

    protected TabSwipeListener getTabListener(){
        return swipeListener;
    }

    /**
     * The content must hold R.id.tab_view and R.id.swipe_viewpage, or a RuntimeException is
     * thrown.
     */
    public void setupViews() {
        tabView = (SwipeTabView) findViewById(R.id.tab_view);
        tabView.setOnTabSelectedListener(this);
        if (tabView == null) {
            throw new RuntimeException("Your content must have a SwipeTabView whose id attribute is " +
                    "'R.id.tab_view'");
        }
        // The adapter is created here, after the constructor has set the host fields that
        // createAdapter reads.
        adapter = createAdapter();
        viewPage = (SwipeViewPage) findViewById(R.id.swipe_viewpage);
        if (viewPage == null) {
            throw new RuntimeException("Your content must have a SwipeViewPage whose id attribute is " +
                    "'R.id.swipe_viewpage'");
        }
        viewPage.setAnimationCacheEnabled(true);
        viewPage.setOnPageChangeListener(SwipeDelegate.this);
        viewPage.setSwipeCallback(this);
        viewPage.setAdapter(adapter);
        viewPage.setCurrentItem(0);
    }

    public void selectTab(int position, boolean isClearPage) {
        tabView.setCurrentItem(position);
        viewPage.scrollToItem(position, isClearPage);
    }

    public void scrollToTab(int tabIndex) {
        tabView.updateIndicator(tabIndex, 0.0F, 0);
    }

    public int getCurrentTab() {
        return tabView.getCurrentItem();
    }

    public int getTabCount() {
        return adapter.getCount();
    }

    @Override
    public void onPageScrolled(int item, float yOffset, int x) {
        if (swipeListener != null) {
            swipeListener.onTabScrolled(item, yOffset, x);
        }
        // The indicator moves with the scroll offset, not just when a page is selected.
        tabView.updateIndicator(item, yOffset, x);
    }

    @Override
    public void onPageSelected(int item) {
        if (swipeListener != null) {
            swipeListener.onPageSelected(item);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (swipeListener != null) {
            swipeListener.onScrollStateChanged(state);
        }
    }

    public SwipeTabView getTabView() {
        return tabView;
    }

    public SwipeViewPage getViewPage() {
        return viewPage;
    }

    @Override
    public boolean canSwipeToPrevious() {
        // Swiping back is allowed while there is no tab view; after that it is blocked on the
        // first tab.
        return tabView==null||getCurrentTab()>0;
    }

    /**
     * For a fragment host, the last tab blocks swiping forward only when that fragment locks
     * last-tab swiping. For an activity host, the last tab always blocks it. With no host, the
     * result is false.
     */
    @Override
    public boolean canSwipeToNext() {
        boolean flag = false;
        if( fragment != null )
        {
            flag = !fragment.isLastTabSwipeLocked()||(getCurrentTab()!=getTabCount()-1);
        }
        else if( activity != null )
        {
            flag = getCurrentTab()!=adapter.getCount()-1;
        }
        return flag;
    }

    /**
     * Clears the listener and recycles the pager; the delegate is not meant to be used afterwards.
     */
    public  void release()
    {
        swipeListener = null;
        viewPage.recycle();
    }

    @Override
    public void onTabClicked(int item) {
        // Changing the pager page triggers the page-change callbacks, so subclasses set their
        // flags around this call.
        viewPage.setCurrentItem(item);
    }


    public interface OnDelegateSelectedListener
    {
        void onDelegateSelected(int pos_tab);
    }

    public interface TabSwipeListener {
        void onTabSelected(int pos_tab);

        void onTabScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onScrollStateChanged(int i);

        void onPageSelected(int position);
    }
}

/*
 * Base class for a tab strip plus swipeable pager pair, run by a delegate hosted in either a
 * fragment or an activity. setupViews must run first: it finds both views by id, takes the adapter
 * from the subclass's createAdapter, registers itself as page-change listener, swipe callback and
 * tab listener, and opens on page 0. Pager scroll and state events go to the optional
 * TabSwipeListener and the tab indicator, and each page selection is handed on to the subclass
 * through onTabPageSelected. A tab click only moves the pager, and the resulting page selection
 * does the rest. The canSwipe checks let the pager refuse swipes past the ends.
 */
package com.zaltatro.android.common.delegate;

import android.support.v4.view.PagerAdapter;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.shiqu.R;

import java.util.ArrayList;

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
     * Needs the host content with both views already in place; most other methods dereference the
     * fields set here. It throws a RuntimeException when a view is missing.
     */
    public void setupViews() {
        tabView = (SwipeTabView) findViewById(R.id.tab_view);
        tabView.setOnTabSelectedListener(this);
        if (tabView == null) {
            throw new RuntimeException("Your content must have a SwipeTabView whose id attribute is " +
                    "'R.id.tab_view'");
        }
        // Created before the pager lookup so that setAdapter below receives the subclass's
        // adapter.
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

    /**
     * Moves the indicator and the pager together; isClearPage is passed to scrollToItem unchanged.
     */
    public void setCurrentItem(int position, boolean isClearPage) {
        tabView.setCurrentItem(position);
        viewPage.scrollToItem(position, isClearPage);
    }

    public void scrollToTab(int tabIndex) {
        // Moves only the indicator, with zero offset; the pager stays on its page.
        tabView.updateIndicator(tabIndex, 0.0F, 0);
    }

    public int getCurrentTab() {
        return tabView.getCurrentItem();
    }

    public int getTabCount() {
        return adapter.getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (swipeListener != null) {
            swipeListener.onTabScrolled(position, positionOffset, positionOffsetPixels);
        }
        tabView.updateIndicator(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int item) {
        if (swipeListener != null) {
            swipeListener.onPageSelected(item);
        }
        // Every pager selection reaches the subclass with isClearPage false.
        onTabPageSelected(item, false);
    }

    /**
     * Called when the pager has selected page position.
     */
    public abstract void onTabPageSelected(int position, boolean isClearPage);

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
        // Allowed while there is no tab view yet; otherwise allowed on any tab except the first.
        return tabView==null||getCurrentTab()>0;
    }

    @Override
    public boolean canSwipeToNext() {
        // With 3 tabs and tab 2 current, a fragment host that locks the last tab gets false and
        // one that doesn't gets true. An activity host gets false on the last tab, and a delegate
        // with neither host gets false.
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

    public  void release()
    {
        swipeListener = null;
        // Assumes setupViews has run, since the pager is used directly.
        viewPage.recycle();
    }

    @Override
    public void onTabClicked(int item) {
        viewPage.setCurrentItem(item);
    }


    /**
     * Three parallel lists. addTab appends to all of them or to none, skipping a null fragment or
     * an empty title or tag, so the indices stay aligned; addTab(f, "", "t") adds nothing.
     */
    public static class SwipeTabInfo
    {
        private ArrayList<String> tags = new ArrayList<String>();
        private ArrayList<CharSequence> tabTitles = new ArrayList<CharSequence>();
        private ArrayList<AbsFrameworkFragment> fragments = new ArrayList<AbsFrameworkFragment>();

        public void addTab(AbsFrameworkFragment fragment, String strTab, String tag)
        {
            if( fragment != null )
            {
                if( !TextUtils.isEmpty(strTab) && !TextUtils.isEmpty(tag))
                {
                    fragments.add(fragment);
                    tabTitles.add(strTab);
                    tags.add(tag);
                }
            }
        }

        public ArrayList<String> getTags() {
            return tags;
        }

        public ArrayList<CharSequence> getTabTitles() {
            return tabTitles;
        }

        public ArrayList<AbsFrameworkFragment> getFragments() {
            return fragments;
        }
    }

    public interface OnDelegateSelectedListener
    {
        void onDelegateSelected(int pos_tab);
    }

    public interface TabSwipeListener {
        void onTabSelected(int pos_tab);

        void onTabScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onScrollStateChanged(int state);

        void onPageSelected(int position);
    }
}

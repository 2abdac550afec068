/*
 * Swipe delegate whose pages are plain Views from a fixed list, with no host and no listener. The
 * adapter adds a view to the pager container when its page is created and removes it when the page
 * is destroyed. The page object is the view itself, so isViewFromObject is an identity check. On
 * each selection the tab view and pager are moved to the same position before any listener is
 * told.
 */
package com.zaltatro.android.common.delegate;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewSwipeDelegate extends SwipeDelegate {
    private final ArrayList<View> views;

    protected ViewSwipeDelegate(ArrayList<View> views) {
        // The casts choose the DelegateFragment constructor; with a null listener, getTabListener
        // stays null and onTabSelected is never called.
        super((DelegateFragment) null, (TabSwipeListener) null);
        this.views = views;
    }

    private static final class ViewListAdapter extends PagerAdapter {
        private final ArrayList<View> views;

        ViewListAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reads from the list passed to the constructor, so the view at each position must not
            // already have another parent.
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    protected PagerAdapter createAdapter() {
        return new ViewListAdapter(views);
    }

    @Override
    public void onTabPageSelected(int position, boolean isClearPage) {
        getTabView().setCurrentItem(position);
        // Keeps the pager on the selected position, with isClearPage passed through as given.
        getViewPage().scrollToItem(position, isClearPage);
        TabSwipeListener swipeListener = getTabListener();
        if (swipeListener != null) {
            swipeListener.onTabSelected(position);
        }
    }
}

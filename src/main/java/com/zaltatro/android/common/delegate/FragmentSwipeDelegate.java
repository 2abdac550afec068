/*
 * Binds a tab strip and a pager to a list of fragments supplied through SwipeTabInfo, and gives
 * each page fragment a one-time first-start callback once it is shown. The inner abstract adapter
 * batches all adds, attaches and detaches of one pager update pass into a single
 * FragmentTransaction, reusing fragments it finds by tag, and moves menu visibility and the
 * user-visible hint to the primary page. The delegate's flags decide who hears a page selection.
 * Selections caused by a tab click skip the delegate listener. Selections made while a fragment
 * host is still hidden are replayed when setUserVisibleHint(true) first arrives.
 */
package com.zaltatro.android.common.delegate;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public final class FragmentSwipeDelegate extends SwipeDelegate {
    private static final String TAG = "FragmentSwipeDelegate";


    /**
     * Keeps two parallel lists, so position i is shown by fragments[i] and registered under
     * tags[i].
     */
    private static class FragmentListAdapter extends FragmentTabAdapter
    {
        private ArrayList<AbsFrameworkFragment> fragments = new ArrayList<AbsFrameworkFragment>();
        private ArrayList<String> tags = new ArrayList<String>();

        public FragmentListAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * Replaces both lists only when both are non-null and of equal length; otherwise the old
         * tabs stay, for example 3 fragments with 2 tags changes nothing. notifyDataSetChanged
         * makes the pager re-read getCount and its pages.
         */
        private void updateTabs(ArrayList<AbsFrameworkFragment> newFragments, ArrayList<String> newTags)
        {
            if( newFragments != null && newTags != null && newFragments.size() == newTags.size() )
            {
                fragments.clear();
                fragments.addAll(newFragments);
                tags.clear();
                tags.addAll(newTags);
                notifyDataSetChanged();
            }
        }

        /**
         * Returns the adapter's own list rather than a copy, so the delegate iterates exactly what
         * the pager shows.
         */
        public List<AbsFrameworkFragment> getFragments()
        {
            return fragments;
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public Fragment createFragment(int pos)
        {
            return fragments.get(pos);
        }

        @Override
        protected String getTag(int pos)
        {
            return tags.get(pos);
        }
    }

    private static abstract class FragmentTabAdapter extends PagerAdapter {
        private final FragmentManager fragmentManager;
        /**
         * Open only between the first instantiateItem or destroyItem of an update pass and
         * finishUpdate, and null at all other times.
         */
        private FragmentTransaction transaction = null;
        /**
         * The page last made primary, and the only one left with its menu and user-visible hint
         * switched on.
         */
        private Fragment currentFragment = null;

        public FragmentTabAdapter(FragmentManager fm) {
            fragmentManager = fm;
        }

        public abstract Fragment createFragment(int pos);
        protected abstract String getTag(int pos);

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Begins the transaction lazily so that every change in one update pass shares a
            // single commit in finishUpdate.
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }

            String tag = getTag(position);
            // A fragment already registered under this tag, for example one detached by
            // destroyItem, is re-attached instead of created again, which keeps its state and
            // avoids duplicates; tags therefore must be unique per position.
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.attach(fragment);
            }  else  {
                fragment = createFragment(position);
                // The page fragment's view is placed into the pager container, so the container
                // needs an id.
                transaction.add(container.getId(), fragment, getTag(position));
            }
            // Newly shown non-primary pages start hidden, so only the page chosen by
            // setPrimaryItem exposes its menu and visible hint.
            if (fragment != currentFragment) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            // Detach rather than remove keeps the fragment in the manager under its tag, so
            // instantiateItem can find it again.
            transaction.detach((Fragment) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment)object;
            // The pager may pass the same object repeatedly, and only a real change of primary
            // page swaps the flags.
            if (fragment != currentFragment) {
                if (currentFragment != null) {
                    currentFragment.setMenuVisibility(false);
                    currentFragment.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                currentFragment = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                // commitAllowingStateLoss lets the commit go through even after the host's state
                // was saved. executePendingTransactions runs it at once, so fragment views exist
                // when the pager calls isViewFromObject.
                transaction.commitAllowingStateLoss();
                transaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment)object).getView() == view;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

    }

    /**
     * Set by onTabClicked and cleared at the end of each onTabPageSelected, so it suppresses
     * tabListener for exactly one selection.
     */
    private boolean skipNextSelect = false;
    /**
     * Becomes true on the first page selection; setUserVisibleHint uses it to decide whether there
     * is a selection to replay.
     */
    private boolean hasSelected;
    /**
     * True from construction for activity hosts, but false for fragment hosts until the first
     * setUserVisibleHint(true); gates the listener calls and first-start.
     */
    private boolean firstVisible;
    private OnDelegateSelectedListener tabListener;
    /**
     * Chooses in onViewShowFinish between first-starting only the current tab's fragment and
     * first-starting every fragment.
     */
    private boolean notifyCurrentTab = true;
    private boolean hostIsFragment = false;

    public FragmentSwipeDelegate(DelegateActivity delegateActivity, TabSwipeListener tabSelectedListener) {
        super(delegateActivity, tabSelectedListener);
        hostIsFragment = false;
        firstVisible = true;
    }

    public FragmentSwipeDelegate(DelegateFragment delegateFragment, TabSwipeListener tabSelectedListener) {
        super(delegateFragment, tabSelectedListener);
        hostIsFragment = true;
    }

    @Override
    protected PagerAdapter createAdapter() {
        // A fragment host gets the child fragment manager, so page fragments nest inside it; an
        // activity host uses its support manager; with neither, no adapter is made.
        return fragment != null?new FragmentListAdapter(fragment.getChildFragmentManager())
                : activity != null?new FragmentListAdapter(activity.getSupportFragmentManager())
                : null;
    }

    private FragmentListAdapter getFragmentAdapter()
    {
        return ((FragmentListAdapter)getAdapter());
    }

    private List<AbsFrameworkFragment> getFragments()
    {
        FragmentListAdapter adapter = getFragmentAdapter();
        return adapter!=null?adapter.getFragments():null;
    }

    /**
     * Requires setupViews to have run so that the tab view and adapter exist; the titles and
     * fragments come from one SwipeTabInfo, which keeps them aligned.
     */
    public void setTabs(SwipeTabInfo swipeDelegateInfo)
    {
        getTabView().setTabArray(swipeDelegateInfo.getTabTitles());
        getFragmentAdapter().updateTabs(swipeDelegateInfo.getFragments(), swipeDelegateInfo.getTags());
    }

    @Override
    public void onTabPageSelected(int position, boolean smoothScroll) {
        DebugLog.logDebug(TAG, "onPageSelected");
        getTabView().setCurrentItem(position);
        hasSelected = true;
        TabSwipeListener tabSwipeListener = getTabListener();
        if(tabSwipeListener!=null&&firstVisible)
        {
            DebugLog.logDebug(TAG, "mTabSelectedListener notif");
            tabSwipeListener.onTabSelected(position);
        }
        if( !skipNextSelect && tabListener != null && firstVisible )
        {
            tabListener.onDelegateSelected(position);
        }
        // In a fragment host, a page's fragment gets its first-start when it becomes selected
        // rather than when it is created.
        if( firstVisible && hostIsFragment)
        {
            startFragmentAt(getCurrentTab());
        }
        skipNextSelect = false;
    }

    @Override
    public void release() {
        super.release();
        tabListener = null;
    }

    @Override
    public void onTabClicked(int item) {
        super.onTabClicked(item);
        // the page selection caused by a tab click does not notify tabListener
        skipNextSelect = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        DebugLog.logDebug(TAG, "setUserVisibleHint+" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Example: a page selected while the host is hidden notifies nobody; when the host later
        // becomes visible, the flag flips and the current tab's selection is run again. That
        // replay also clears skipNextSelect.
        if( !firstVisible && isVisibleToUser )
        {
            firstVisible = true;
            if (hasSelected) {
                onTabPageSelected(getCurrentTab(), false);
            }
        }
    }

    @Override
    public void onViewShowFinish() {
        DebugLog.logDebug(TAG, "onViewShowFinish");
        super.onViewShowFinish();
        // Only fragment hosts first-start pages here; activity hosts get their first-starts from
        // nothing in this class.
        if(hostIsFragment) {
            if (notifyCurrentTab) {
                startFragmentAt(getCurrentTab());
            } else {
                List<AbsFrameworkFragment> fragments = getFragments();
                if (fragments != null) {
                    for (AbsFrameworkFragment f : fragments) {
                        startFragmentFirst(f);
                    }
                }
            }
        }
    }

    private void startFragmentAt(int pos)
    {
        DebugLog.logDebug(TAG, "notifyFragmentFirstStart");
        List<AbsFrameworkFragment> fragments = getFragments();
        // Positions past the end are ignored, for example before setTabs when the list is still
        // empty.
        if (fragments != null && pos<fragments.size()) {
            startFragmentFirst(fragments.get(pos));
        }
    }

    private void startFragmentFirst(AbsFrameworkFragment fragment)
    {
        DebugLog.logDebug(TAG, "notifyFragmentFirstStart2");
        // Fragments that report having already first-started are skipped, so repeated selections
        // and onViewShowFinish don't trigger it again.
        if(fragment!=null&&!fragment.hasFirstStarted())
        {
            DebugLog.logDebug(TAG, "notifyFragmentFirstStart3");
            fragment.onFragmentFirstStart();
        }
    }
}

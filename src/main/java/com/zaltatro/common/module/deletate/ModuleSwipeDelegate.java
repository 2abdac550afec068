/*
 * Couples a tab strip with a swipeable pager backed by a list of fragments. Pager scroll events
 * move the tab indicator and are passed on to an optional PageChangeListener. selectPage always
 * records the position, but its listeners fire only after the host first becomes visible, and
 * setUserVisible then replays the pending selection once. A tab click sets suppressCallback before
 * moving the pager, so the next selectPage skips the TabSelectListener and clears the flag. reset
 * must be called when the host view is destroyed.
 */
package com.zaltatro.common.module.deletate;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;

import java.util.ArrayList;
import java.util.List;

public class ModuleSwipeDelegate extends ModuleDelegate
		implements ViewPager.e, SwipeTabView.OnTabSelectedListener,SwipeViewPage.SwipeCallback{

	private SwipeTabView tabView;
	private SwipeViewPage viewPage;
	private FragmentListAdapter adapter;
	
	/**
	 * smoothScroll is passed to the pager on tab clicks; suppressCallback holds for a single
	 * selectPage call.
	 */
	private boolean smoothScroll,
			suppressCallback;
	private PageChangeListener pageChangeListener;
	private TabSelectListener tabSelectListener;
	//是否有待选中内容(设置了setcurrent但未选中)
	private boolean hasPendingSelect;
	//是否显示了fragment
	private boolean isVisibleNotified;
	//选中页面后是否通知对应的fragment显示
	private boolean preloadEnabled;
	/**
	 * Index of the last selected page, used by the swipe checks and by the replay in
	 * setUserVisible; it starts at 0.
	 */
	private int currentPosition;
	
	/**
	 * Fragments indexed by page, read only by showFragmentAt; positions at or beyond its size are
	 * ignored.
	 */
	private List<AbsFrameworkFragment> fragments;

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (this.pageChangeListener != null) {
			this.pageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}

		// The indicator is updated even when no listener is set, so tabView must be set before the
		// pager scrolls.
		this.tabView.updateIndicator(position, positionOffset, positionOffsetPixels);

	}

	@Override
	public void selectPage(int position, boolean smooth) {
		// The position and tab update at once, while the listeners below wait for
		// isVisibleNotified; hasPendingSelect lets setUserVisible repeat this call later.
		currentPosition = position;
		this.tabView.setCurrentItem(position);
		hasPendingSelect=true;
		if (this.pageChangeListener != null&&isVisibleNotified) {
			this.pageChangeListener.onPageSelected(position);
		}
		if (!this.suppressCallback&&this.tabSelectListener!=null&&isVisibleNotified) {
			this.tabSelectListener.onUserPageSelected(position);
		}
		//多个tab检查
		if(isVisibleNotified&&preloadEnabled){
			// Example: selecting page 2 before the host is visible only records it. When
			// setUserVisible(true) arrives, selectPage(2, false) runs again, and with
			// preloadEnabled set, fragments.get(2) gets onFragmentFirstStart if it has not started
			// yet.
			showFragmentAt(currentPosition);
		}
		// Cleared whatever the branches above did, so one tab click silences only one selection.
		this.suppressCallback = false;
	}

	@Override
	public void onPageSelected(int position) {
		if (this.pageChangeListener != null) {
			this.pageChangeListener.onPageChanged(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (this.pageChangeListener != null) {
			this.pageChangeListener.onScrollStateChanged(state);
		}
	}

	@Override
	public boolean canSwipeToPrevious() {
		// The first page cannot swipe backward.
		return (this.currentPosition > 0);
	}

	@Override
	public boolean canSwipeToNext() {
		// Inside a fragment, swiping forward is allowed when sliding is disabled or the page is
		// not the last; in an activity, only the not-last test applies; with neither set, the
		// answer is false. Example: with 3 pages, position 2 and sliding enabled, the result is
		// false.
		boolean result = false;
		if (this.fragment != null) {
			if (!this.fragment.isSlideEnabled()
					|| (this.currentPosition != this.adapter.getCount() - 1)) {
				result = true;
			}
		} else if (this.activity != null) {
			if (this.currentPosition != this.adapter.getCount() - 1) {
				result = true;
			}
		}

		return result;
	}
	
	/**
	 * Clears both listeners, empties the adapter's list and recycles the pager; the separate
	 * fragments list is left as it is.
	 */
	public void reset() {
		pageChangeListener=null;
		tabSelectListener=null;
		this.adapter.clearFragments();
		this.viewPage.recycle();
	}

	@Override
	public void onTabClicked(int position) {
		// Set before moving the pager so the selection the move causes is not reported as a user
		// tab selection.
		this.suppressCallback = true;
		this.viewPage.setCurrentItem(position, smoothScroll);
	}
	
	@Override
	public void setUserVisible(boolean visible){
		super.setUserVisible(visible);
		// Only the first call with true acts; later calls, and calls with false, change nothing.
		if(!isVisibleNotified&&visible){
			isVisibleNotified=true;
			if(hasPendingSelect){
				selectPage(currentPosition, false);
			}
		}
	}
	
	private void showFragmentAt(int tab) {
		// A missing list or an index at or beyond its size returns quietly.
		if(fragments==null||tab>=fragments.size())
			return;
		AbsFrameworkFragment currentFragment=fragments.get(tab);
		showFragment(currentFragment);
	}
	
	private void showFragment(AbsFrameworkFragment frameworkFragment) {
		if(frameworkFragment==null)
			return;
		// onFragmentFirstStart runs at most once per fragment while hasFirstStarted stays true.
		if(!frameworkFragment.hasFirstStarted())
			frameworkFragment.onFragmentFirstStart();
	}

	/**
	 * Relays pager events: onPageSelected comes from selectPage once the host is visible, while
	 * onPageChanged fires on every pager selection.
	 */
	public interface PageChangeListener {
		public abstract void onPageSelected(int position);

		public abstract void onPageScrolled(int position,
				float positionOffset,
				int positionOffsetPixels);

		public abstract void onPageChanged(int position);

		public abstract void onScrollStateChanged(int state);
	}

	public interface TabSelectListener {
		public abstract void onUserPageSelected(int position);
	}
	
	
	/**
	 * Serves fragments and their tags by position from two parallel lists, which must stay the
	 * same length; getCount follows the fragment list.
	 */
	private static class FragmentListAdapter extends FragmentPagerAdapter {
		private ArrayList<AbsFrameworkFragment> fragments;
		private ArrayList<String> tags;

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public Fragment createFragment(int position) {
			return this.fragments.get(position);
		}

		@Override
		protected String getFragmentTag(int position) {
			return this.tags.get(position);
		}

		public void clearFragments() {
			this.fragments.clear();
		}
	}

	
	/**
	 * Pager adapter that gathers every add, attach and detach of one pager update into a single
	 * fragment transaction and commits it in finishUpdate.
	 */
	public static abstract class FragmentPagerAdapter extends PagerAdapter {
		private FragmentManager fragmentManager;
		private FragmentTransaction transaction;
		private Fragment primaryFragment;
		
		@Override
		public void startUpdate(ViewGroup container) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The transaction is opened lazily, so an update that touches no page commits nothing.
			if (this.transaction == null) {
				this.transaction = this.fragmentManager.beginTransaction();
			}
			Fragment fragment = this.fragmentManager
					.findFragmentByTag(getFragmentTag(position));
			// A fragment already registered under this position's tag is reattached with its state
			// kept; otherwise createFragment supplies a new one, added to the pager's container
			// under that tag.
			if (fragment != null) {
				this.transaction.attach(fragment);
			} else {
				fragment = createFragment(position);
				this.transaction.add(container.getId(), fragment,
						getFragmentTag(position));
			}
			// Every page except the primary one starts with its menu hidden and marked not visible
			// to the user; setPrimaryItem switches these flags when a page becomes current.
			if (fragment != this.primaryFragment) {
				fragment.setMenuVisibility(false);
				fragment.setUserVisibleHint(false);
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (this.transaction == null) {
				this.transaction = this.fragmentManager.beginTransaction();
			}
			// Pages leaving the window are detached rather than removed, so the instance stays in
			// the manager and instantiateItem finds it again by tag.
			this.transaction.detach((Fragment) object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
									Object object) {
			Fragment fragment = (Fragment) object;
			// Flags change only when the primary page changes, so repeated calls for the same page
			// do nothing.
			if (fragment != this.primaryFragment) {
				if (this.primaryFragment != null) {
					this.primaryFragment.setMenuVisibility(false);
					this.primaryFragment.setUserVisibleHint(false);
				}
				if (fragment != null) {
					fragment.setMenuVisibility(true);
					fragment.setUserVisibleHint(true);
				}
				this.primaryFragment = fragment;
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (this.transaction != null) {
				// Committing with state loss allowed avoids the exception a plain commit throws
				// after the state is saved; executePendingTransactions then applies the changes at
				// once instead of on a later pass.
				this.transaction.commitAllowingStateLoss();
				this.transaction = null;
				this.fragmentManager.executePendingTransactions();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		protected abstract String getFragmentTag(int position);

		public abstract Fragment createFragment(int position);
	}

}

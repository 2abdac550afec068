/*
 * Wraps another BasePagerAdapter, reports a large page count and maps each pager position back
 * onto the wrapped adapter by a modulus so that paging appears endless. Page creation and removal
 * go to the wrapped adapter with the mapped position, while update, state and view matching calls
 * pass straight through. setWrappedAdapter must be called before any other method, because each
 * one reads the wrapped adapter.
 */
package com.zaltatro.android.common.widget.infiniteloopvp;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * 包装另一个适配器，将位置映射到被包装适配器的位置，实现无限循环
 */
public class InfiniteLoopAdapter extends BasePagerAdapter {

	private BasePagerAdapter wrappedAdapter;
	private View primaryView;
	private int fixedCount;

	public void setWrappedAdapter(BasePagerAdapter adapter) {
		this.wrappedAdapter = adapter;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The object is cast to View, so the wrapped adapter's items must be Views.
		primaryView = (View) object;
	}

	@Override
	public int getCount() {
		// With zero or one wrapped page the real count is used, so a single page does not loop.
		if (getWrappedCount() <= 1) {
			return getWrappedCount();
		} else {
			return fixedCount > 0 ? fixedCount : 120960;
		}
	}

	public int getWrappedCount() {
		return wrappedAdapter.getCount();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int realPosition = toRealPosition(position);
		wrappedAdapter.destroyItem(container, realPosition, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int realPosition = toRealPosition(position);
		return wrappedAdapter.instantiateItem(container, realPosition);
	}

	// 数量为2或3时按两倍数量取模
	private int toRealPosition(int position) {
		int count = wrappedAdapter.getCount();
		// For example, 3 pages gives a modulus of 6, so position 7 maps to 1 and positions 3 to 5
		// reach the wrapped adapter unchanged.
		if (count < 4 && count > 1) {
			count = wrappedAdapter.getCount() * 2;
		}
		if (count > 0) {
			return (position % count);
		} else {
			return 0;
		}
	}

	@Override
	public void startUpdate(ViewGroup container) {
		wrappedAdapter.startUpdate(container);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return wrappedAdapter.isViewFromObject(view, object);
	}

	@Override
	public void restoreState(Parcelable bundle, ClassLoader classLoader) {
		wrappedAdapter.restoreState(bundle, classLoader);
	}

	@Override
	public Parcelable saveState() {
		return wrappedAdapter.saveState();
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		wrappedAdapter.finishUpdate(container);
	}

}

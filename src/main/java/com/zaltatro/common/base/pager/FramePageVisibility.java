/*
 * Hides pages of a paging list once they have been scrolled past to the left, and makes them
 * visible again when the user returns to them. onPageScrolled compares the reported position with
 * the last one it saw, which is kept in currentPosition. onPageSelected shows the settled page
 * again after a backward move.
 */
package com.zaltatro.common.base.pager;

import android.view.View;

import com.zaltatro.common.utils.DebugLog;

import java.util.List;

/**
 * 当滑动一页一页面的过程中，控制底部页面的显示、隐藏，以提升滑动效率。
 * 
 */
public class FramePageVisibility {
	private boolean	enabled = true;
	private int	currentPosition = 0;

	/**
	 * Returns null for a null list or for an index outside 0..size-1, so callers need only a null
	 * check.
	 */
	public View getView(List<? extends View> viewPager, int position) {
		View view = null;
		if (viewPager != null) {
			int count = viewPager.size();
			if (count > 0 && position >= 0 && position < count) {
				view = viewPager.get(position);
			}
		}
		return view;
	}

	/**
	 * 请在OnPageChangeListener中使用
	 * 
	 * @param int position
	 * @param float positionOffset
	 * @param int positionOffsetPixels
	 */
	public void onPageScrolled(List<? extends View> viewPager, int position, 
			 float positionOffset, int positionOffsetPixels) {
		if (enabled && viewPager != null) {
			// Example: with currentPosition 1, a scroll reporting position 2 hides page 1;
			// dragging back so that the position reports 1 shows page 1 again.
			if (position > currentPosition) {
				// 左边页面不可见
				View view = getView(viewPager, currentPosition);
				if (view != null && view.getVisibility() != View.GONE) {
					view.setVisibility(View.GONE);
					DebugLog.logError("devtag1", "gone, position = " + currentPosition + ", view = " + view);
				}
			}
			else {
				// 右边页面必须可见
				View view = getView(viewPager, position);
				if (view != null && view.getVisibility() != View.VISIBLE) {
					view.setVisibility(View.VISIBLE);
					DebugLog.logError("devtag1", "visi, position = " + position + ", view = " + view);
				}
			}
			currentPosition = position;
		}
	}

	/**
	 * 
     * @param int prevPosition
     * @param int curPosition
	 */
	public void onPageSelected(List<? extends View> viewPager, int prevPosition, int curPosition) {
		if (enabled && viewPager != null && (curPosition < prevPosition)) {
			// 从右边滑到左边时，触发onPageSelected，此时必须将右边的页面settle标记为visible
			View v = getView(viewPager, curPosition);
			if (v != null && v.getVisibility() != View.VISIBLE) {
				v.setVisibility(View.VISIBLE);
				DebugLog.logError("devtag1", "FramePage.onPageSelect, visible, position = " + curPosition + ", v = " + v);
			}
		}
	}
}

/*
 * Shows and hides the two side menus of a MenuCard while paging, with position 0 standing for the
 * left menu and 2 for the right. onPageScrolled reveals the menu on the side the offset points to,
 * and once the offset is zero it hides each menu that is not at the resting position.
 * onPageSelected makes the menu at a newly selected side position visible.
 */
package com.zaltatro.common.base.pager;

import android.view.View;

import com.zaltatro.common.base.MenuCard;
import com.zaltatro.common.utils.DebugLog;

/**
 * 当滑动一页一页面的过程中，控制底部页面的显示、隐藏，以提升滑动效率。
 * 
 */
public class MenuCardVisibility {
	private boolean	enabled = true;

	/**
	 * Any position other than 0 or 2, including 1, yields null, which every caller treats as no
	 * menu to change.
	 */
	public View getMenuView(MenuCard menuCard, int position) {
		View view = null;
		if (menuCard != null) {
			if (position == 0)
				view = menuCard.getLeftMenu();
			else if (position == 2)
				view = menuCard.getRightMenu();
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
	public void onPageScrolled(MenuCard menuCard, int position, 
			 float positionOffset, int positionOffsetPixels) {
		if (enabled && menuCard != null) {
			View leftMenu = getMenuView(menuCard, 0);
			View rightMenu = getMenuView(menuCard, 2);
			final boolean	hasLeft = leftMenu != null;
			final boolean	hasRight = rightMenu != null;
			// An offset of exactly 0 means the scroll has stopped, so every menu except the
			// one at the settled position is hidden.
			if (positionOffset == 0.0f) {
				// Example: settling at position 1 hides both menus, while settling at 0 hides only
				// the right one.
				if (hasLeft && position != 0 && leftMenu.getVisibility() != View.GONE) {
					leftMenu.setVisibility(View.GONE);
					DebugLog.logError("devtag1", "gone, leftMenu");
				}
				if (hasRight && position != 2 && rightMenu.getVisibility() != View.GONE) {
					rightMenu.setVisibility(View.GONE);
					DebugLog.logError("devtag1", "gone, rightMenu");
				}
			}
			else if (positionOffset < 0.0f) {
				// 顺序滑动，显示左边
				if (hasLeft && leftMenu.getVisibility() != View.VISIBLE) {
					leftMenu.setVisibility(View.VISIBLE);
					DebugLog.logError("devtag1", "visi, leftMenu");
				}
			}
			else if (positionOffset > 0.0f) {
				// 顺序滑动，显示右边
				if (hasRight && rightMenu.getVisibility() != View.VISIBLE) {
					rightMenu.setVisibility(View.VISIBLE);
					DebugLog.logError("devtag1", "visi, rightMenu");
				}
			}
		}
	}

	/**
	 * 
     * @param int prevPosition
     * @param int curPosition
	 */
	public void onPageSelected(MenuCard menuCard, int prevPosition, int curPosition) {
		if (enabled && menuCard != null) {
			// Position 1 has no menu, so selecting it changes nothing here; hiding is left to
			// onPageScrolled when the offset is zero.
			if (curPosition == 0 || curPosition == 2) {
				// 必须将新的页面settle标记为visible
				View menuView = getMenuView(menuCard, curPosition);
				if (menuView != null && menuView.getVisibility() != View.VISIBLE) {
					menuView.setVisibility(View.VISIBLE);
					DebugLog.logError("devtag1", "MenuCard.onPageSelect, visible, position = " + curPosition);
				}
			}
		}
	}
}

/*
 * Tab strip built on SkinTabView in which each tab is an inflated item view with a title, as wide
 * as its content and as tall as the strip. Each tab carries its item id as a tag for the shared
 * click listener.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.AppResources;

/**
 * 可滑动的表现方式
 * 
 */
public class SkinScrollTabView extends SkinTabView {

	public SkinScrollTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SkinScrollTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	@Override
	protected void addTabItem(TabItem item) {
		View tabView = getItemView();
		TextView titleTab = (TextView) tabView
				.findViewById(AppResources.IdRes.tab_title);
		tabView.setOnClickListener(tabClickListener);
		titleTab.setText(item.getTitle());
		tabView.setTag(Integer.valueOf(item.getId()));
		// The item view is inflated with no parent, so these layout params are the ones the tab
		// gets.
		addView(tabView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected View getItemView() {
		return LayoutInflater.from(getContext()).inflate(
				AppResources.LayoutRes.kg_tab_scroll_view_item, null);
	}

	@Override
	protected void updateSelection(int selected) {
		// Selection goes by child position, not by the id tag: selected 2 marks the third child's
		// title, and a value outside the range marks none. Each child must contain a tab_title
		// view.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			View textView = view
					.findViewById(AppResources.IdRes.tab_title);
			textView.setSelected(i == selected);
		}
	}
}

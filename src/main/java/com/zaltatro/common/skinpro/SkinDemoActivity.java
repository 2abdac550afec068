/*
 * Builds a demo screen for the skin widgets. It places the title view below the status bar and
 * fills a SkinTabView with four fixed titles. It then walks the root layout to make this activity
 * the click listener of each nested TextView, and fills a ListView with ten inflated rows. Tab
 * selections are only logged and clicks have empty handlers, so the screen shows the skinned
 * widgets without acting on input.
 */
package com.zaltatro.common.skinpro;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.module.swipeback.ModuleKGSwipeBackActivity;
import com.zaltatro.common.skinpro.widget.SkinCommonTransBtn;
import com.zaltatro.common.skinpro.widget.SkinTabView;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class SkinDemoActivity extends ModuleKGSwipeBackActivity implements View.OnClickListener,
		SkinTabView.OnTabSelectedListener {

	private ListView listView;	
	private SkinTabView tabView;
	private List<CharSequence> tabTitles = null;
	private LinearLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.skin_demo_activity);
		
		// Converts a 45dp size to pixels and reads the status bar height, then hands both to
		// adjustViewLayout together with the title view.
		AppInfoUtils.adjustViewLayout(this.findViewById(AppResources.IdRes.title_view), 
				getActivity(),
				AppInfoUtils.dipToPx(getActivity(), 45f), 0,
				AppInfoUtils.getStatusBarHeight(getActivity()), 0, 0);
		
		listView = (ListView) findViewById(AppResources.IdRes.listview);
		
		// The order of this list is the order handed to setTabArray below.
		tabTitles = new ArrayList<>();
		tabTitles.add("单曲");
		tabTitles.add("歌手");
		tabTitles.add("专辑");
		tabTitles.add("文件夹");
		
		tabView = (SkinTabView) findViewById(AppResources.IdRes.kg_tab);
		tabView.setTabArray(tabTitles);
		tabView.setOnTabSelectedListener(this);
		
		rootLayout = (LinearLayout)findViewById(AppResources.IdRes.root_view);
		
		// Runs once the tab view is set up; the recursion reaches TextViews nested at any depth
		// under the root.
		bindClickListeners(rootLayout);
		
		listView.setAdapter(new ItemAdapter());
	}
	
	/**
	 * Depth-first walk over the children of layout. Nested ViewGroups are descended, except a
	 * SkinTabView, whose inner views never get this listener. Every child that is a TextView,
	 * including subclasses such as Button, gets this activity as its click listener.
	 */
	private void bindClickListeners(ViewGroup layout) {
		
		for(int i = 0; i < layout.getChildCount(); i++) {
			View view = layout.getChildAt(i);
			if(view instanceof ViewGroup && !(view instanceof SkinTabView)) {
				bindClickListeners((ViewGroup)view);
			} 
			if(view instanceof TextView) {
				view.setOnClickListener(this);
			}
		}
	}


	/**
	 * Empty, so clicks on the bound TextViews are accepted but change nothing.
	 */
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onTabSelected(int index) {
		DebugLog.log("jdoe", "tab selected item@"+index);

	}
	
	/**
	 * Supplies exactly ten rows that carry no data: getItem returns null and the id is the
	 * position, so rows differ only by index.
	 */
	class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		/**
		 * One listener instance shared by every row label; its body is empty.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		};

		
		/**
		 * View-holder pattern: a fresh row is inflated, its label and button are looked up once,
		 * and the holder is stored as the row's tag. A recycled row reads the holder back from
		 * that tag. Nothing is bound per position, so every row shows the layout's defaults.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				// Inflating with a null parent means the layout params on the row's root in the
				// XML are not applied.
				convertView = getLayoutInflater().inflate(AppResources.LayoutRes.skin_demo_listview_item, null);
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(AppResources.IdRes.text);
				holder.label.setOnClickListener(clickListener);
				
				holder.button = (SkinCommonTransBtn) convertView.findViewById(AppResources.IdRes.button);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();	
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView label;
			SkinCommonTransBtn button;
		}
	}
}

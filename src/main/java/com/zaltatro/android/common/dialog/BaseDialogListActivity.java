/*
 * Adds a ListView to the dialog activity. The list is looked up on every content change. An
 * adapter can be bound at any time, and the default list layout is loaded first if no list exists
 * yet.
 */
package com.zaltatro.android.common.dialog;

import android.os.Handler;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.common.skin.SkinBackgrounds;
import com.zaltatro.shiqu.R;

public class BaseDialogListActivity extends BaseDialogActivity{
	
	private ListView listView;
	private ListAdapter listAdapter;
	
	/**
	 * Posting focusRunnable runs the focus request only after the current onContentChanged has
	 * returned.
	 */
	private Handler handler = new Handler();
	private boolean contentReady = false;
	private Runnable focusRunnable = new Runnable() {
		
		@Override
		public void run() {
			listView.focusableViewAvailable(listView);
		}
	};
	
	@Override
	public void onContentChanged(){
		super.onContentChanged();
		listView = (ListView)findViewById(android.R.id.list);
		if(listView == null){
			throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
		}
		// On later content changes the stored adapter is rebound to the new ListView; on the first
		// change there is none to bind.
		if(contentReady){
			bindAdapter(listAdapter);
		}
		
		handler.post(focusRunnable);
		contentReady = true;
	}
	
	private void ensureListView(){
		if(listView == null){
			// setContentView triggers onContentChanged, which fills listView before bindAdapter
			// uses it; contentReady is still false then, so no rebinding recursion occurs.
			setContentView(R.layout.common_listview2);
		}
	}
	
	public void bindAdapter(ListAdapter adapter){
		synchronized(this){
			ensureListView();
			listAdapter = adapter;
			listView.setAdapter(listAdapter);
		}
	}
	
	@Override
	protected void onSkinColorChanged() {
		super.onSkinColorChanged();
		listView.setSelector(SkinBackgrounds.createListSelector(this));
	}
	
}

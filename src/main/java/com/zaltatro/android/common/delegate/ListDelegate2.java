/*
 * Sets up the screen's KGRecyclerView and manages its adapter and playing-bar footer. onInit finds
 * the list by android.R.id.list, first through the host and then inside contentView. It then
 * attaches a linear layout manager and the item listeners, and posts postedTask on a handler bound
 * to the calling thread. replaceAdapter swaps the adapter under a lock, adds the footer when
 * needed and then notifies the new adapter.
 */
package com.zaltatro.android.common.delegate;

import android.os.Handler;
import android.view.View;

import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.shiqu.R;

public class ListDelegate2 extends BaseDelegate {

	private KGRecyclerView.Adapter adapter;
	private KGRecyclerView recyclerView;
	private View contentView;
	private boolean initialized;
	private KGLinearLayoutManager layoutManager;
	private KGRecyclerView.OnItemClickListener itemClickListener;
	private KGRecyclerView.OnItemLongClickListener itemLongClickListener;
	private Handler postHandler;
	private Runnable postedTask;

	protected ListDelegate2() {
		super((DelegateActivity) null);
	}

	public void onInit(){
		postHandler = new Handler();

		recyclerView = ((KGRecyclerView) findViewById(android.R.id.list));
		// A missing list in both places is a layout error, so it throws rather than continuing
		// with a null view.
		if (recyclerView == null) {
			if (contentView == null)
				throw new RuntimeException(
						"Your content must have a KGRecyclerView whose id attribute is 'android.R.id.list'");
			recyclerView = ((KGRecyclerView) contentView.findViewById(android.R.id.list));
			if (recyclerView == null)
				throw new RuntimeException(
						"Your content must have a KGRecyclerView whose id attribute is 'android.R.id.list'");
		}
		layoutManager = new KGLinearLayoutManager(recyclerView.getContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setOnItemClickListener(itemClickListener);
		recyclerView.setOnItemLongClickListener(itemLongClickListener);
		// On a repeated onInit, the earlier adapter is attached again to the list that was just
		// found.
		if (initialized)
			replaceAdapter(adapter);
		postHandler.post(postedTask);

		initialized = true;
	}

	public void replaceAdapter(KGRecyclerView.Adapter adapter) {
		// The lock keeps the adapter field, the footer and the list's adapter consistent;
		// notification happens after the lock is released.
		synchronized (this) {
			ensureRecyclerView();
			this.adapter = adapter;
			addFooterToList();
			recyclerView.setAdapter(adapter);
		}
		notifyAdapterChanged(adapter);
	}

	public void addFooterToList() {
		addFooter(recyclerView);
	}

	public void addFooter(KGRecyclerView recyclerView) {
		// A footer is added only when the host shows a playing bar; looking it up by id first
		// keeps repeated calls from adding a second one.
		if (!(this.host != null && this.host.hasPlayingBar() && recyclerView != null)) {
			return;
		}

		View footer = recyclerView.findViewInFooterArea(R.id.playing_bar_list_footer);

		if (footer == null) {
			View footerView = inflateFooter();

			recyclerView.addFooterView(footerView);
		}
	}

	private View inflateFooter() {
		return host.getInflater().inflate(R.layout.playing_bar_list_footer, null);
	}

	private void ensureRecyclerView() {
		if (recyclerView == null)
			recyclerView = ((KGRecyclerView) findViewById(android.R.id.list));
	}

	public void notifyAdapterChanged(KGRecyclerView.Adapter adapter) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing until an adapter has been set.
	 */
	public void notifyAdapter() {
		if (adapter != null) {
			notifyAdapterChanged(adapter);
		}
	}

	public void clearListeners() {
		if (recyclerView != null) {
			recyclerView.setOnItemClickListener(null);
			recyclerView.setOnItemLongClickListener(null);
		}
	}
}

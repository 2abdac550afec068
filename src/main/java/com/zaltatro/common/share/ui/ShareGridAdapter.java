/*
 * Supplies one cell per ShareItem to an adapter view, showing its icon and title and reporting
 * taps by position through ItemClickListener. fromMv decides which of two item layouts is
 * inflated. Recycled cells are found again through a ViewHolder kept in the view's tag, and only
 * their content and click handler are rebound. Positions index straight into the caller's list.
 */
package com.zaltatro.common.share.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.widget.KGPressedInnerLinearLayout;

import java.util.List;

/**
 * 分享项列表的adapter
 */
public class ShareGridAdapter extends BaseAdapter {
	private ItemClickListener itemClickListener;
	private Context context;
	/**
	 * Read on every call and not copied, so caller changes show once notifyDataSetChanged is
	 * called.
	 */
	private List<ShareItem> shareList;
	private LayoutInflater inflater;
	private int textColor;
	/**
	 * Chooses the item layout; the three-argument constructor leaves it false.
	 */
	private boolean fromMv = false;

	public ShareGridAdapter(Context context, List<ShareItem> shareList,
			boolean fromMv, ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
		this.context = context;
		this.shareList = shareList;
		this.fromMv = fromMv;
		inflater = LayoutInflater.from(this.context);

	}

	public ShareGridAdapter(Context context, List<ShareItem> shareList,
			ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
		this.context = context;
		this.shareList = shareList;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return shareList.size();
	}

	@Override
	public Object getItem(int position) {
		return shareList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			if (fromMv) {
				// Inflated with a null parent, so the item layout's root layout parameters are
				// dropped.
				convertView = inflater.inflate(AppResources.LayoutRes.comm_mv_share_item_layout, null);
			} else {
				convertView = inflater.inflate(AppResources.LayoutRes.comm_share_item_layout, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.imageButton = (ImageButton) convertView
					.findViewById(AppResources.IdRes.share_img_button);
			viewHolder.textView = (TextView) convertView
					.findViewById(AppResources.IdRes.share_text);
			viewHolder.container = (KGPressedInnerLinearLayout) convertView
					.findViewById(AppResources.IdRes.kg_navigation_net_entry_yueku_container);
			if (textColor != 0) {
				viewHolder.textView.setTextColor(textColor);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Icon and title are rebound on every call, because a recycled view may still show another
		// item.
		viewHolder.imageButton
				.setImageResource(shareList.get(position).getIconResId());
		viewHolder.textView.setText(shareList.get(position).getTitle());
		// A new listener is set each time so that the position it captures matches the item now
		// shown; taps are taken on the container view.
		viewHolder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(position);
				}
			}
		});

		return convertView;

	}

	public static interface ItemClickListener {
		public void onItemClick(int position);
	}

	/**
	 * Caches the cell's child views in its tag so reuse skips findViewById.
	 */
	static class ViewHolder {
		ImageButton imageButton;
		TextView textView;
		KGPressedInnerLinearLayout container;
	}

}

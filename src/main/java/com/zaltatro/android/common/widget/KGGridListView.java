/*
 * Shows a flat list as a grid by packing several items of a wrapped BaseAdapter into each list
 * row. The nested adapter reports ceil(items / columns) rows; each row is a horizontal
 * LinearLayout whose cells are views from the wrapped adapter, sized to share the screen width
 * after spacing and margins. Each cell carries its row and item index as keyed tags, and the
 * adapter itself, acting as click and long-click listener, reports the item index to the outer
 * callbacks.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltatro.android.R;
import com.zaltatro.common.utils.DebugLog;

public class KGGridListView extends ListView {

	private int horizontalSpacing = 0;
	private int columnGap = 0;
	private int verticalSpacing = 0;
	private GridListAdapter adapter;
	private int leftMargin = 0;
	private int numColumns = 1;
	private GridListItemClickListener itemClickListener;
	private GridListItemLongClickListener itemLongClickListener;

	public KGGridListView(Context context,
						  AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The spacings and left margin are read as dimensions, grid5NumColumns as a plain int.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.KGGridListView);
		horizontalSpacing = array.getDimensionPixelSize(R.styleable.KGGridListView_grid1HorizontalSpacing, 0);
		columnGap = array.getDimensionPixelSize(R.styleable.KGGridListView_grid2ColumnGap, 0);
		verticalSpacing = array.getDimensionPixelSize(R.styleable.KGGridListView_grid3VerticalSpacing, 0);
		leftMargin = array.getDimensionPixelSize(R.styleable.KGGridListView_grid4LeftMargin, 0);
		numColumns = array.getInt(R.styleable.KGGridListView_grid5NumColumns, 1);
		array.recycle();
	}

	/**
	 * Passes the column count to the grid adapter when one is set; none ever is, so this does
	 * nothing.
	 */
	public void setNumColumns(int columns){
		if(adapter != null)
			adapter.setColumnCount(columns);
	}

	private Context context;


	/**
	 * The listener is kept on the view and handed to the adapter only if one exists at the time of
	 * the call.
	 */
	public void setOnGridItemClickListener(GridListItemClickListener listener){
		this.itemClickListener = listener;
		if(adapter != null)
			this.adapter.setItemClickListener(itemClickListener);
	}

	public void setOnGridItemLongClickListener(GridListItemLongClickListener listener){
		this.itemLongClickListener = listener;
		if(adapter != null)
			this.adapter.setItemLongClickListener(this.itemLongClickListener);
	}

	public interface GridListItemClickListener{
		/**
		 * position is the item index in the wrapped adapter, not the row index.
		 */
		public void onItemClick(int position);
	}

	public interface GridListItemLongClickListener{
		public void onItemLongClick(int position);
	}

	private class GridListAdapter<T extends BaseAdapter> extends BaseAdapter
		implements View.OnClickListener, View.OnLongClickListener
	{
		private T adapter;
		private int columnCount;
		private int verticalSpacing;
		private int horizontalSpacing;
		private int leftMargin;
		private int rightMargin;
		private GridListItemClickListener itemClickListener;
		private GridListItemLongClickListener itemLongClickListener;
		private Context context;

		public int getCount() {
			// 10 items in 4 columns give ceil(10/4) = 3 rows; the double cast keeps the fraction
			// so a partial last row is counted.
			return (int) Math.ceil((double)adapter.getCount() / columnCount);
		}
		public Object getItem(int position) {
			return adapter.getItem(position);
		}
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			if(this.columnCount == 1){
				view = adapter.getView(position, convertView, parent);
				// With one column the row index equals the item index, so both tags get the same
				// value.
				bindClickListener(view, position, position);
				bindLongClickListener(view, position, position);
			}else{
				view = getRowView(position, convertView, parent);
			}
			return view;
		}

		protected View getRowView(int position, View convertView, ViewGroup parent){
			ViewGroup rowView;
			// Recycled rows are refilled; new rows are made non-clickable and non-focusable so
			// input goes to the cells.
			if(convertView != null && convertView instanceof ViewGroup)
				rowView = (ViewGroup) convertView;
			else{
				rowView = createRow();
				rowView.setClickable(false);
				rowView.setFocusable(false);
			}

			return fillRow(rowView, position);
		}

		// Fills one row with columnCount item views of the wrapped adapter
		protected ViewGroup fillRow(ViewGroup group, int pos){
			int totalCount = adapter.getCount();

			int initCount = group.getChildCount();

			for(int i = 0; i < this.columnCount; i++){

				// Row 2 of 4 columns covers items 8 to 11.
				int realPos = this.columnCount * pos + i;


				// With 10 items, row 2 stops at item 10 after two cells and removes the recycled
				// surplus; a row index past the last row throws.
				if(realPos == totalCount) {
					removeExtraViews(group, realPos);
					break;
				}else if(realPos > totalCount)
					throw new UnknownError("unknowError");

				View child = adapter.getView(realPos, group.getChildAt(i), group);
				bindClickListener(child, pos, realPos);
				bindLongClickListener(child, pos, realPos);

				// Only a row without exactly columnCount cells is cleared at the first column and
				// refilled; a full row keeps its cells and relies on the wrapped adapter having
				// updated the passed convertView in place.
				if( initCount != this.columnCount){

					if( i == 0 && initCount != 0){
						group.removeAllViews();
					}


					LinearLayout.LayoutParams lp;
					// Cell width is the screen width after the gaps and outer margins, split
					// evenly: (1080 - 2*20 - 30 - 30) / 3 = 326 pixels, the fraction dropped by
					// integer division.
					int w = (context.getResources().getDisplayMetrics().widthPixels - (this.columnCount-1)*this.horizontalSpacing - this.leftMargin - this.rightMargin) / columnCount;
					// The last cell takes the right margin and the others the spacing as a gap;
					// every cell gets the vertical spacing below it and only the first gets the
					// left margin.
					if(i == this.columnCount - 1){
						lp = new LinearLayout.LayoutParams(
								w,
								LayoutParams.WRAP_CONTENT
								);
						lp.rightMargin = this.rightMargin;
					}else{
						lp = new LinearLayout.LayoutParams(
								w,
								LayoutParams.WRAP_CONTENT
								);
						lp.rightMargin = this.horizontalSpacing;
					}

					lp.bottomMargin = this.verticalSpacing;
					if( i == 0)
						lp.leftMargin = this.leftMargin;

					child.setFocusable(true);
					child.setClickable(true);

					if(child instanceof ViewGroup)
						((ViewGroup) child).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

					group.addView(child,lp);
				}
			}

			return group;
		}

		private void removeExtraViews(ViewGroup group, int count){
			// For 10 items in 4 columns: mod = 9 % 4 = 1 and leftCount = 2, so the cells at
			// indices 3 and 2 are removed and two remain.
			int mod = (count-1) % columnCount;
			int leftCount = columnCount - 1 - mod;

			for(int i = 0; i< leftCount; i++){
				int index = columnCount - 1 - i;
				View v = group.getChildAt(index);
				if(v != null)
					group.removeView(v);
			}
		}

		protected ViewGroup createRow(){
			LinearLayout group = new LinearLayout(context);
			group.setOrientation(LinearLayout.HORIZONTAL);
			AbsListView.LayoutParams rowLayout = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			group.setLayoutParams(rowLayout);
			return group;
		}

		@Override
		public void onClick(View v) {
			if(this.itemClickListener == null){
				return;
			}
			// Reports the item index, not the row index kept under the other tag.
			int position = ((Integer) v.getTag(com.zaltatro.shiqu.R.id.kggrid_item_realPos)).intValue();
			this.itemClickListener.onItemClick(position);
		}
		private boolean bindClickListener(View child, int pos, int realPos){
			if(this.itemClickListener == null)
				return false;

			child.setOnClickListener(this);
			child.setTag(com.zaltatro.shiqu.R.id.kggrid_item_pos, Integer.valueOf(pos));
			child.setTag(com.zaltatro.shiqu.R.id.kggrid_item_realPos, Integer.valueOf(realPos));
			return true;
		}

		@Override
		public boolean onLongClick(View v) {
			if(this.itemLongClickListener == null){
				return false;
			}
			int position = ((Integer) v.getTag(com.zaltatro.shiqu.R.id.kggrid_item_realPos)).intValue();
			this.itemLongClickListener.onItemLongClick(position);
			// Returning false reports the long press as not consumed.
			return false;
		}
		private boolean bindLongClickListener(View child, int pos, int realPos){
			if(this.itemLongClickListener == null)
				return false;

			child.setOnLongClickListener(this);
			child.setTag(com.zaltatro.shiqu.R.id.kggrid_item_pos, Integer.valueOf(pos));
			child.setTag(com.zaltatro.shiqu.R.id.kggrid_item_realPos, Integer.valueOf(realPos));
			// getTag() without a key returns the view's plain tag, which the keyed setTag calls
			// above leave unchanged.
			DebugLog.logDebug("BLUE", "after setTag(a,b), the tagObject would be "+ child.getTag());
			return true;
		}


		/**
		 * Recycled rows built for another count hold a different number of cells, so fillRow
		 * clears and refills them.
		 */
		public void setColumnCount(int colunms){
			this.columnCount = colunms;
		}
		public void setItemClickListener(
				GridListItemClickListener listener) {
			this.itemClickListener = listener;
		}
		public void setItemLongClickListener(GridListItemLongClickListener listener) {
			this.itemLongClickListener = listener;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}
		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}
		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}
		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}
		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

	}
}

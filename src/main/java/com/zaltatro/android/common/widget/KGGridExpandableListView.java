/*
 * Shows an expandable list whose children are laid out as rows of several columns. The nested
 * adapter wraps a BaseExpandableListAdapter: groups pass straight through, while each child row is
 * a horizontal LinearLayout filled with up to columnCount child views fetched from the wrapped
 * adapter. Each cell carries its group and child index as keyed view tags, and the adapter itself,
 * acting as click and long-click listener, turns taps into the outer listener callbacks. Listeners
 * set on the view reach the adapter only if the adapter field is non-null at the time of the call.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.zaltatro.android.R;

public class KGGridExpandableListView extends ExpandableListView {

	private Context context;
	private int itemHorizontalSpacing = 0;
	private int itemVerticalSpacing = 0;
	private int itemBottomMargin = 1;
	private ExpandableGridAdapter adapter;
	/**
	 * Used on both sides of a row: as its left and right padding, and subtracted twice from the
	 * screen width when cells are sized.
	 */
	private int childItemMarginLeft = 0;

	private ExpandableGridItemClickListener clickListener;
	private ExpandableGridItemLongClickListener longClickListener;

	public KGGridExpandableListView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Attributes are read by raw index: 0 and 1 as pixel sizes, 4 as a plain int; recycle
		// returns the pooled TypedArray.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.KGGridListView);
        itemHorizontalSpacing = array.getDimensionPixelSize(0, 0);
        itemVerticalSpacing = array.getDimensionPixelSize(1, 0);
        itemBottomMargin = array.getInt(4, 1);
        array.recycle();

        // A transparent child divider keeps ExpandableListView from drawing visible lines between
        // child rows.
        Drawable transparentD = context.getResources().getDrawable(com.zaltatro.shiqu.R.drawable.transparent);
        setChildDivider(transparentD);
	}

	public void setChildItemMarginLeft(int marginleft){
		this.childItemMarginLeft = marginleft;
	}

	public void setOnGridItemClickListener(ExpandableGridItemClickListener listener){
		this.clickListener = listener;
		if(adapter != null)
			this.adapter.setItemClickListener(clickListener);
	}

	public void setOnGridItemLongClickListener(ExpandableGridItemLongClickListener listener){
		this.longClickListener = listener;
		if(adapter != null)
			this.adapter.setItemLongClickListener(longClickListener);
	}

	public interface ExpandableGridItemClickListener{
		public void onItemClick(int groupPosition, int childPosition);
	}

	public interface ExpandableGridItemLongClickListener{
		public void onItemLongClick(int groupPosition, int childPosition);
	}

	/**
	 * One instance is the click and long-click listener for every cell and tells cells apart only
	 * by their view tags.
	 */
	private class ExpandableGridAdapter<T extends BaseExpandableListAdapter> extends BaseExpandableListAdapter
		implements View.OnClickListener, View.OnLongClickListener{
		private T adapter;
		private int columnCount;
		private ExpandableGridItemClickListener itemClickListener;
		private ExpandableGridItemLongClickListener itemLongClickListener;
		private int bottomMargin;
		private int horizontalPadding;

		KGGridExpandableListView owner;

		private Context context;

		@Override
		public int getGroupCount() {
			return adapter.getGroupCount();
		}

		public int getChildrenCount(int groupPosition) {
			// Reports rows, not items: 7 children in 3 columns give ceil(7/3) = 3 rows; the double
			// cast keeps the fraction, which integer division would drop, giving 2.
			return (int) Math.ceil((double)adapter.getChildrenCount(groupPosition) / columnCount);
		}

		public Object getGroup(int groupPosition) {
			return adapter.getGroup(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return adapter.getChild(groupPosition, childPosition);
		}

		public long getGroupId(int groupPosition) {
			return adapter.getGroupId(groupPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return adapter.getChildId(groupPosition, childPosition);
		}

		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			return adapter.getGroupView(groupPosition, isExpanded, convertView, parent);
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View gridview = null;

			// With one column each child is its own row, so the wrapped view is used unchanged and
			// childPosition is already the item index.
			if(this.columnCount == 1){
				gridview = adapter.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
				bindClickListener(gridview, groupPosition, childPosition);
				bindLongClickListener(gridview, groupPosition, childPosition);
			}else{
				gridview = getGridChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			}
			return gridview;
		}

		/**
		 * Rows are never selectable, so taps on items are handled by the cell listeners bound in
		 * fillRow.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		protected View getGridChildView(int groupposition, int childposition, boolean isLastChild, View convertView, ViewGroup parent){
			ViewGroup rowView;

			// A recycled row is refilled; a new row is made non-clickable and non-focusable so
			// touches and focus go to its cells.
			if(convertView != null && convertView instanceof ViewGroup)
				rowView = (ViewGroup) convertView;
			else{
				rowView = createRow();
				rowView.setClickable(false);
				rowView.setFocusable(false);
			}

			return fillRow(rowView, groupposition, childposition, isLastChild);
		}

		// Fills one row with columnCount child views of the wrapped adapter
		protected ViewGroup fillRow(ViewGroup group, int groupPosition, int childPosition, boolean isLastChild){
			int totalCount = adapter.getChildrenCount(groupPosition);

			int initCount = group.getChildCount();
			int pos = childPosition;
			for(int i = 0; i < this.columnCount; i++){

				// Item index of column i in row pos: row 2 of 3 columns holds items 6, 7 and 8.
				int realPos = this.columnCount * pos + i;


				// Reaching the item count ends a short last row: with 7 items in 3 columns, row 2
				// stops at item 7 after one cell and drops the recycled row's surplus cells. A
				// start past the count means the row index lies beyond the last row, which is
				// thrown as an error.
				if(realPos == totalCount) {
					removeExtraViews(group, realPos);
					break;
				}else if(realPos > totalCount)
					throw new UnknownError("unknowError");

				// The cell already in column i is offered to the wrapped adapter as convertView.
				View child = adapter.getChildView(groupPosition, realPos, isLastChild, group.getChildAt(i), group);
				bindClickListener(child, groupPosition, realPos);
				bindLongClickListener(child, groupPosition, realPos);

				// A row already holding columnCount cells is not rebuilt and the returned views
				// are not added, so that path depends on the wrapped adapter updating the passed
				// convertView in place. A partial or empty row is cleared once, at the first
				// column, and refilled.
				if( initCount != this.columnCount){

					if( i == 0 && initCount != 0){
						group.removeAllViews();
					}


					LinearLayout.LayoutParams lp;
					// Both branches give each cell an equal share of the screen width minus the
					// row padding, e.g. (1080 - 2*30) / 3 = 340 pixels; only cells other than the
					// last get a right and bottom margin.
					if(i == this.columnCount - 1){
						lp = new LinearLayout.LayoutParams(
								( context.getResources().getDisplayMetrics().widthPixels - 2*owner.childItemMarginLeft) / columnCount,
								LayoutParams.WRAP_CONTENT
						);
					}else{
						lp = new LinearLayout.LayoutParams(
								( context.getResources().getDisplayMetrics().widthPixels - 2*owner.childItemMarginLeft) / columnCount,
								LayoutParams.WRAP_CONTENT
						);
						lp.rightMargin = this.horizontalPadding;
						lp.bottomMargin = this.bottomMargin;
					}

					// Cells take focus and clicks themselves and keep their descendants from
					// taking focus, so each cell acts as one item.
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
			// Counts the trailing cells a short last row must drop: for count 7 and 3 columns, mod
			// = 6 % 3 = 0 and leftCount = 2, so the cells at indices 2 and 1 go, leaving one;
			// cells already missing are skipped by the null check.
			int mod = (count-1) % columnCount;
			int leftCount = columnCount - 1 - mod;

			for(int i = 0; i< leftCount; i++){
				int index = columnCount - 1 - i;
				View v = group.getChildAt(index);
				if(v != null)
					group.removeView(v);
			}
		}

		/**
		 * The padding matches the 2 * childItemMarginLeft subtracted when fillRow sizes the cells.
		 */
		protected ViewGroup createRow(){
			LinearLayout group = new LinearLayout(context);
			group.setOrientation(LinearLayout.HORIZONTAL);
			AbsListView.LayoutParams rowLayout = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			group.setLayoutParams(rowLayout);
			group.setPadding(owner.childItemMarginLeft, 0, owner.childItemMarginLeft, 0);
			return group;
		}

		@Override
		public void onClick(View v) {
			if(this.itemClickListener == null){
				return;
			}
			// Tags written by either bind method; childPosition is the item index in the wrapped
			// adapter, not the row index.
			int group_position = ((Integer) v.getTag(com.zaltatro.shiqu.R.id.group_position)).intValue();
			int child_position = ((Integer) v.getTag(com.zaltatro.shiqu.R.id.child_position)).intValue();
			this.itemClickListener.onItemClick(group_position, child_position);
		}
		private boolean bindClickListener(View child, int groupPosition, int childPosition){
			if(this.itemClickListener == null)
				return false;

			// Both bind methods write the same two tags, so whichever listener is set, the
			// handlers can read the positions.
			child.setOnClickListener(this);
			child.setTag(com.zaltatro.shiqu.R.id.child_position, Integer.valueOf(childPosition));
			child.setTag(com.zaltatro.shiqu.R.id.group_position, Integer.valueOf(groupPosition));
			return true;
		}

		@Override
		public boolean onLongClick(View v) {
			if(this.itemLongClickListener == null){
				return false;
			}
			int group_position = ((Integer) v.getTag(com.zaltatro.shiqu.R.id.group_position)).intValue();
			int child_position = ((Integer) v.getTag(com.zaltatro.shiqu.R.id.child_position)).intValue();
			this.itemLongClickListener.onItemLongClick(group_position, child_position);
			// Returning false reports the long press as not consumed, so the view's default
			// handling continues after the callback.
			return false;
		}
		private boolean bindLongClickListener(View child, int groupPosition, int childPosition){
			if(this.itemLongClickListener == null)
				return false;

			child.setOnLongClickListener(this);
			child.setTag(com.zaltatro.shiqu.R.id.child_position, Integer.valueOf(childPosition));
			child.setTag(com.zaltatro.shiqu.R.id.group_position, Integer.valueOf(groupPosition));
			return true;
		}


		public void setItemClickListener(
				ExpandableGridItemClickListener listener) {
			this.itemClickListener = listener;
		}
		public void setItemLongClickListener(ExpandableGridItemLongClickListener listener) {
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
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}

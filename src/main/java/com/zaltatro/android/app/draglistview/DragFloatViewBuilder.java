/*
 * Supplies DragSortListView with the floating image of a row being dragged. onCreateFloatView
 * renders the row at the dragged position into a bitmap and shows it in a reused ImageView.
 * onDestroyFloatView clears that image and recycles the bitmap. The bitmap stays in a field
 * between the two calls.
 */
package com.zaltatro.android.app.draglistview;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltatro.android.common.utils.AnimatingPositions;
import com.zaltatro.shiqu.R;

public class DragFloatViewBuilder implements DragSortListView.FloatViewManager {
	private int backgroundColor = 0x5FFFFFFF;

	private ListView listView;
	private Bitmap dragBitmap;
	private ImageView floatImageView;

	public DragFloatViewBuilder(ListView listView) {
		super();
		this.listView = listView;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;

	}

	@Override
	public View onCreateFloatView(int position) {
		View floatView = null;

		// position excludes headers, so the header count is added and the first visible position
		// subtracted; one header, position 5 and first visible 3 give child 3. The result is null
		// when the row is off-screen.
		View itemView = listView.getChildAt(listView.getHeaderViewsCount() + position- listView.getFirstVisiblePosition());

		if (itemView != null) {
			if (listView.getAdapter() != null){
				// Re-binds the row through the adapter, with the on-screen view as convertView, so
				// the snapshot shows current data.
				itemView = listView.getAdapter().getView(listView.getHeaderViewsCount() + position, itemView, null);
			}

			if (itemView == null) {
				return floatView;
			}

			// 隐藏展开的菜单后重新测量，使拖动图只包含条目本身
			View audioMenuView = itemView.findViewById(R.id.audio_list_menu_gridview);
			// When the menu grid exists and the position is animating, the grid is hidden and the
			// row remeasured without it: a 200 px row with an 80 px grid becomes 120 px.
			if (audioMenuView != null && AnimatingPositions.isAnimating(position)) {
				audioMenuView.setVisibility(View.GONE);
				int navWidth = itemView.getWidth();
				int height = itemView.getHeight();
				int navWidthSpec = View.MeasureSpec.makeMeasureSpec(navWidth, View.MeasureSpec.EXACTLY);
				int navHeightSpec = View.MeasureSpec.makeMeasureSpec(height-audioMenuView.getHeight(),
						View.MeasureSpec.EXACTLY);
				itemView.measure(navWidthSpec, navHeightSpec);
				itemView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
			}
			
			View queueNameView = itemView.findViewById(R.id.player_queue_name_layout);
			if(queueNameView != null ){
				int navWidth = itemView.getWidth();
				int height = itemView.getHeight();
				int navWidthSpec = View.MeasureSpec.makeMeasureSpec(navWidth,View.MeasureSpec.EXACTLY);
				int navHeightSpec = View.MeasureSpec.makeMeasureSpec(height,
						View.MeasureSpec.EXACTLY);
				itemView.measure(navWidthSpec, navHeightSpec);
				itemView.layout(0, 0, itemView.getMeasuredWidth(),itemView.getMeasuredHeight());
			}

			// Clears the pressed state so the snapshot has no pressed highlight.
			itemView.setPressed(false);

			itemView.setDrawingCacheEnabled(true);
			try {
				// Copies the drawing cache before it is disabled below; on failure dragBitmap
				// keeps its previous value.
				dragBitmap = Bitmap.createBitmap(itemView.getDrawingCache());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			itemView.setDrawingCacheEnabled(false);

			if (dragBitmap != null) {

				// One ImageView is created lazily and reused for later drags.
				if (floatImageView == null) {
					floatImageView = new ImageView(listView.getContext());
				}
				floatImageView.setPadding(0, 0, 0, 0);
				floatImageView.setImageBitmap(dragBitmap);
				floatImageView.setLayoutParams(new ViewGroup.LayoutParams(itemView.getWidth(), itemView.getHeight()));

				floatView = floatImageView;
			}
		}

		return floatView;
	}

	@Override
	public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
		// do nothing
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		// Detaches the image before recycling, so the view never draws a recycled bitmap.
		ImageView iv = (ImageView) floatView;
		iv.setImageDrawable(null);
		if (dragBitmap != null && !dragBitmap.isRecycled()) {
			dragBitmap.recycle();
		}
		dragBitmap = null;
	}

}

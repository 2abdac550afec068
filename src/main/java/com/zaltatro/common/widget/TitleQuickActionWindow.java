/*
 * A popup menu built on KGPopupWindow, whose content layout and row layout can each be the default
 * or supplied by the caller. populateActionItems turns a list of ActionItem into rows inside the
 * content container, setting title, icon and an optional indicator, and storing each MenuItem as
 * the row's tag. Tapping a row passes that MenuItem to the listener and dismisses the window if
 * configured to. Placement comes from onMeasureAndLayout and showAlignRight. Subclasses change
 * behaviour by overriding isShowIndicator, getIndicatorResources, getCurrPlayMode and isWrapMode.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinBasicIconText;
import com.zaltatro.common.skinpro.widget.SkinCommonTransBtn;
import com.zaltatro.common.utils.AppInfoUtils;

import java.util.ArrayList;

public class TitleQuickActionWindow extends KGPopupWindow {
	
	public interface OnShowListener
	{
		void onShow();
	}
	
	private ViewGroup mContainer;
	private boolean mIsSepatator = true;
	
	private TitleMenuItemClickListener mListener;
	
	private Resources resources;
	
	public TitleQuickActionWindow(Context context, TitleMenuItemClickListener listener) {
		super(context);
		setContentView(AppResources.LayoutRes.title_menu_dialog);
		mContainer = (ViewGroup) findViewById(AppResources.IdRes.content);
		mListener = listener;
		resources = context.getResources();
	}
	
	/**
	 * Each resource id of -1 selects the default; the pressed-drawable id is only stored.
	 */
	public TitleQuickActionWindow(Context context, TitleMenuItemClickListener listener, int contentResId, int itemResId, int diverColorResId, int itemPressedDrawableResId) {
		super(context);
		mContentResId = contentResId;
		mItemResId = itemResId;
		mDiverColorResId = diverColorResId;
		mItemPressedDrawableResId = itemPressedDrawableResId;
		
		if (mContentResId != -1) {
			setContentView(mContentResId);
		}else {
			setContentView(AppResources.LayoutRes.title_menu_dialog);
		}
		// Whichever content layout is used must contain a view with the id content, which receives
		// the rows.
		mContainer = (ViewGroup) findViewById(AppResources.IdRes.content);
		mListener = listener;
		resources = context.getResources();
	}
	
	protected void onDismiss() {
		
	}
	
	/**
	 * The content is laid out full-width with wrapped height. Outside wrap mode it is measured at
	 * exactly the screen width minus 50 pixels. The window is pinned to the top with
	 * horizontalGravity, and the anchor's bottom edge is passed to setWidgetSpecs.
	 */
	protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
		contentView.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		int specW = View.MeasureSpec.EXACTLY;
		contentView.measure(isWrapMode() ? -2 : View.MeasureSpec.makeMeasureSpec(getScreenWidth() - 50, specW), -2);
		setGravity(Gravity.TOP | horizontalGravity);
		setWidgetSpecs(anchorRect.bottom, false);
	}
	
	/**
	 * initAnchorView runs before mRect is read. The x offset puts the window's right edge 8dp past
	 * the anchor's right edge: for an anchor ending at 1000px, a 400px window and a density of 3,
	 * the offset is 1000 - 400 + 24 = 624.
	 */
	public void showAlignRight(View anchorView) {
		initAnchorView(anchorView);
		if (isWrapMode()) {
			setWidth(getContentView().getMeasuredWidth());
			show(anchorView, mRect.right - getContentView().getMeasuredWidth() + AppInfoUtils.dpToPx(getContext(), 8.0F));
		}else {
			show(anchorView, mRect.right - getWindowWidth() + AppInfoUtils.dpToPx(getContext(), 8.0F));
		}
	}
	
	private int horizontalGravity = Gravity.RIGHT;
	
	public void setHorizontalGravity(int gravity) {
		horizontalGravity = gravity;
	}

	
	private OnShowListener mOnShowListener;
	public void setOnShowListener(OnShowListener listener)
	{
		mOnShowListener = listener;
	}
	
	protected void onShow() {
		if (mOnShowListener != null) {
			mOnShowListener.onShow();
		}
	}

	protected int getWindowWidth() {
		return resources.getDimensionPixelSize(AppResources.DimenIds.title_menu_width);
	}

	/**
	 * The container is cleared first, so repeated calls replace rows instead of adding to them. A
	 * custom row layout, when set, is used for every item, including dividers. Otherwise an item
	 * whose id equals the dividing-item layout id becomes a divider row.
	 */
	protected void populateActionItems(ArrayList<ActionItem> actionItems) {
		mContainer.removeAllViews();
		int count = actionItems.size();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, resources.getDimensionPixelSize(AppResources.DimenIds.title_menu_item_height));
		for (int index = 0; index < count; index++) {
			LinearLayout actionItemLay = null;
			ActionItem actionItem = actionItems.get(index);
			if (mItemResId != -1) {
				actionItemLay = (LinearLayout) LayoutInflater.from(getContext()).inflate(mItemResId, null);
			}else {
				if (AppResources.LayoutRes.action_dividing_item == actionItem.getItemId()) {
					actionItemLay = (LinearLayout) LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.action_dividing_item, null);
				}else {
					actionItemLay = (LinearLayout) LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.action_item, null);
				}
			}
			
			SkinBasicIconText textView = (SkinBasicIconText) actionItemLay.findViewById(AppResources.IdRes.menu_item_text);
			textView.setText(actionItem.getTitle());
			textView.setPadding(resources.getDimensionPixelSize(AppResources.DimenIds.title_menu_item_paddingleft), 0, 0, 0);
			Drawable drawable = actionItem.getIcon();
			
            if (drawable != null) {
                // Bounds must be set before setCompoundDrawables, and updateSkin then lets the
                // skinned text view restyle the new icon.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable,null,null,null);
                textView.updateSkin();
            }
            
			SkinCommonTransBtn indicatorView = (SkinCommonTransBtn) actionItemLay.findViewById(AppResources.IdRes.indicator);
			// With the default overrides the indicator is hidden. A subclass that shows it also
			// marks as selected the row whose index equals getCurrPlayMode.
			if (isShowIndicator()) {
				if (indicatorView != null) {
					indicatorView.setVisibility(View.VISIBLE);
					indicatorView.setImageResource(getIndicatorResources(index));
				}
				
				if (getCurrPlayMode() == index) {
					textView.setSelected(true);
				}
			}else {
				if (indicatorView != null) {
					indicatorView.setVisibility(View.GONE);
				}
			}
			
			actionItemLay.setTag(actionItem.getMenuItem());
			// Divider rows get no fixed height and no click handler, so only real items respond to
			// taps.
			if (AppResources.LayoutRes.action_dividing_item != actionItem.getItemId()) {
				actionItemLay.setLayoutParams(layoutParams);
				actionItemLay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onMenuItemClick((MenuItem) v.getTag()); 
						} 
						if (getDismissOnClick()) {
							dismiss();
						}
					}
				});
			}
			
			mContainer.addView(actionItemLay);
			// Example: three regular items get separators after rows 0 and 1 but not after the
			// last. No separator follows a divider row.
			if (isSepatator() && AppResources.LayoutRes.action_dividing_item != actionItem.getItemId() && index != count - 1) {
				mContainer.addView(getSeparatorView());
			}
		} 
	}
	
	protected void prepareAnimationStyle() {
		setAnimationStyle(AppResources.StyleIds.TitleMenuAnimation);
	}
	
	protected void showArrow() {
		
	}

	protected boolean isSepatator() {
		return mIsSepatator;
	}
	
	protected void setIsSepatator(boolean isSepatator) {
		mIsSepatator = isSepatator;
	}
	
	/**
	 * Builds a full-width line one pixel high, coloured from the custom divider resource when
	 * given, else from the skin's line colour.
	 */
	private View getSeparatorView() {
		View separatorView = new View(getContext());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);

		separatorView.setLayoutParams(layoutParams);
		if (mDiverColorResId != -1) {
			separatorView.setBackgroundColor(getContext().getResources().getColor(mDiverColorResId));
		}else {
			separatorView.setBackgroundColor(SkinManager.getInstance().getColor(SkinColorType.LINE));
		}
		return separatorView;
	}

	protected int getIndicatorResources(int itemPosition){
		return android.R.color.transparent;
	}
	
	protected boolean isShowIndicator() {
		return false;
	}
	
	/**
	 * Shows with a horizontal offset of 0.
	 */
	public void show(View anchorView) {
		show(anchorView, 0);
	}
	
	protected int getCurrPlayMode() {
		return -1;
	}

	private int mContentResId = -1;
	private int mItemResId = -1;
	private int mDiverColorResId = -1;
	@SuppressWarnings("unused")
	private int mItemPressedDrawableResId = -1;
	Integer[] mButtonState = new Integer[]{AppResources.DrawableIds.list_selector_default, AppResources.DrawableIds.list_selector_pressed};
	
	public void setItemResId(int resId) {
		mItemResId = resId;
	}

	/**
	 * The base window uses the fixed width from getWindowWidth; a subclass returning true sizes
	 * showAlignRight by the measured content.
	 */
	public boolean isWrapMode() {
		return false;
	}
	
	public interface TitleMenuItemClickListener {
		void onMenuItemClick(MenuItem menuItem);
	}
}

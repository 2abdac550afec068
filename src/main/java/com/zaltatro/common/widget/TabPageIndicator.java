/*
 * A horizontal row of equally wide tabs, each inflated from a layout and tagged with its index.
 * Clicks on a tab's background view read that index from the parent, notify either the reselected
 * or the selected listener, and then restyle every tab through updateTabView, which marks the
 * chosen background as selected and sets title colours. Background views are kept as weak
 * references so onSkinChanged can re-apply the skin colour filter. setTitleTextSize affects only
 * tabs built after it, so it must come before setTabArrays or setTabWithStringList.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skin.SkinColorHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

	public class TabPageIndicator extends LinearLayout{
		public interface OnTabReselectedListener {
			/**
			 * Callback when a tab that is already selected is chosen again by the user.
			 * Some applications may use this action to return to the top level of a category.
			 *
			 * @param position The position of the tab that was reselected.
			 */
			void onTabReselected(int position);
		}
		private List<String> mTabTextList = null;
		private OnTabReselectedListener mTabReselectedListener;
		private int mCurrentSelected = 0;
		public TabPageIndicator(Context context) {
			super(context);
			init(context);
		}
	
		public TabPageIndicator(Context context, AttributeSet attrs) {	
			super(context, attrs);
			init(context);
		}
		
		public TabPageIndicator(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs);
			init(context);
	    }
		
		private GradientDrawable gradientDrawable;
		
		private void init(Context context)
		{
			float radius = context.getResources().getDimensionPixelSize(AppResources.DimenIds.radio_dialog_radius);
			gradientDrawable = new GradientDrawable();
			// GradientDrawable takes eight radii, an x and y pair for each of the four corners, so
			// every corner gets the same rounding.
			gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
		}
		
	    
	    /**
	     * A listener for callbacks when a tab is reselected.
	     *
	     * @param listener The new listener to use, or null to remove the listener.
	     * @see #setOnTabSelectedListener(TabPageIndicator.OnTabSelectedListener)
	     */
	    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
	        mTabReselectedListener = listener;
	    }
	    
	    /**
	     * Resolves each string resource id in order, replacing a null result with an empty string,
	     * then rebuilds the tabs from the list.
	     */
	    public void setTabArrays(List<Integer> tabArrays) {
	    	mTabTextList = new ArrayList<String>(0);
	    	for (Integer ins : tabArrays) {
	    		String text = getContext().getString(ins);
	    		if(text == null)
	    			text = "";
	    		mTabTextList.add(text);
	    	}
	    	setTabWithStringList(mTabTextList);
	    }
	    
	    public void setTabWithStringList(List<String> tabArrays) 
	    {
	    	// The list is kept by reference, so updateTab writes into the caller's list as well.
	    	mTabTextList = tabArrays;
	    	initView(getContext());
	    }
	    
	    /**
	     * Rebuilding always resets the selection to the first tab, without calling either
	     * listener.
	     */
	    private void initView(Context context)
	    {
	    	removeAllViews();
	    	int size = mTabTextList.size();
	    	for (int i = 0; i < size; i++)
	    	{
	    		addTab(i, mTabTextList.get(i));
	    	}
	    	mCurrentSelected = 0;
	    	updateTabView(mCurrentSelected);
	    }
	    
	    /**
	     * Changes the selection without notifying listeners; an index matching no tab leaves every
	     * tab unselected, since no loop index equals it.
	     */
	    public void setCurrentItem(int position)
	    {
	    	mCurrentSelected = position;
	    	updateTabView(mCurrentSelected);
	    }
	    
	    public int getCurrentItem()
	    {
	    	return mCurrentSelected;
	    }
	    
	    // uses a text view for the tab.
	    private void addTab(int index, CharSequence text) {
	    	Context context = getContext();
	        LayoutInflater inflater = LayoutInflater.from(context);
	        
	        View tabView = inflater.inflate(AppResources.LayoutRes.kg_title_tab_item, null);
	        // The index goes on the root view because the click listener sits on the inner
	        // background view and reaches the tag through getParent.
	        tabView.setTag(index);
	        TextView tv = (TextView)tabView.findViewById(AppResources.IdRes.tab_title);
	        tv.setText(text);
	        // A size of 0 keeps the size from the layout; TextView.setTextSize interprets the
	        // value as sp.
	        if(mTitleTextSize > 0)
	        	tv.setTextSize(mTitleTextSize);
	        View itemTabV = tabView.findViewById(AppResources.IdRes.tab_title_bg);
	        itemTabV.setOnClickListener(mTabClickListener);
	        // Width 0 with weight 1 gives every tab an equal share of the row.
	        addView(tabView, new LayoutParams(0, LayoutParams.FILL_PARENT, 1));
	        // Entries are not removed when the tabs are rebuilt; onSkinChanged drops only those
	        // whose views were collected.
	        iconTextViewList.add(new WeakReference<View>(itemTabV));
	        setTextViewColorFilter(itemTabV);
	    }
	    
	    /**
	     * Changes the stored title and the visible one; the index must be a valid tab position.
	     */
	    public void updateTab(int index, String text)
	    {
	    	mTabTextList.set(index, text);
	    	View tabView  = getChildAt(index);
	    	TextView tv = (TextView)tabView.findViewById(AppResources.IdRes.tab_title);
	        tv.setText(text);
	    }	
	    
	    private float mTitleTextSize = 0;
	    
	    public void setTitleTextSize(float textSize)
	    {
	    	mTitleTextSize = textSize;
	    }
	    
	    /**
	     * Example: with tab 2 selected, tapping tab 2 calls onTabReselected if that listener
	     * exists, otherwise onTabSelected. Tapping tab 3 calls onTabSelected. The selection and
	     * styling update either way.
	     */
	    private final OnClickListener mTabClickListener = new OnClickListener() {
	        public void onClick(View view) {
	        	View v = (View)view.getParent();
	        	int currentSelected = mCurrentSelected;
	        	int nextSelected = (Integer) v.getTag();
	        	if (currentSelected == nextSelected && mTabReselectedListener != null) {
	                mTabReselectedListener.onTabReselected(nextSelected);
	            } else if (mTabSelectedListener != null) {
	                mTabSelectedListener.onTabSelected(nextSelected);
	            }
	        	mCurrentSelected = nextSelected;
	        	updateTabView(nextSelected);
	        }
	    };
	    
	    /**
	     * A listener for callbacks when a tab is selected.
	     */
	    public interface OnTabSelectedListener {
	        /**
	         * Callback when a tab is selected.
	         *
	         * @param position The position of the tab that was selected.
	         */
	        void onTabSelected(int position);
	    }
	    
	    /**
	     * A listener for callbacks when a tab is selected.
	     *
	     * @param listener The new listener to use, or null to remove the listener.
	     */
	    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
	    	mTabSelectedListener = listener;
	    }
	    
	    private OnTabSelectedListener mTabSelectedListener;
	    
	    /**
	     * Colours are read from resources on every call, so calling this after a skin change picks
	     * up new values.
	     */
	    private void updateTabView(int selecteditem) 
	    {
	    	final int tabCount = getChildCount();
	    	for (int i = 0; i < tabCount; i++)
	    	{
	    		View child  = getChildAt(i).findViewById(AppResources.IdRes.tab_title);
	    		View childBg  = getChildAt(i).findViewById(AppResources.IdRes.tab_title_bg);
	    		boolean isSelect = (i == selecteditem);
	    		// Selected state on the background lets a state-list background show the chosen
	    		// tab.
	    		childBg.setSelected(isSelect);
	    		if(isSelect)
	    		{
	    			((TextView)child).setTextColor(getResources().getColor(AppResources.ColorIds.skin_headline_text));
	    		} else 
	    		{
	    			((TextView)child).setTextColor(getResources().getColor(AppResources.ColorIds.skin_primary_text));
	    			
	    		}
	    	}
		}
	    
	    
	    private ArrayList<WeakReference<View>> iconTextViewList = new ArrayList<WeakReference<View>>();
	    
	    /**
	     * Views without a background are left unchanged.
	     */
	    private void setTextViewColorFilter(View iconTextView)
	    {
	    	Drawable backgoundDrawable = iconTextView.getBackground();
	    	if (backgoundDrawable != null) 
	    	{
	    		backgoundDrawable.setColorFilter(SkinColorHelper.getColorFilter());
			}
	    }
	    
	    /**
	     * Re-tints every live tab background, prunes collected references while iterating, then
	     * reapplies the title colours.
	     */
	    public void onSkinChanged(Context context)
	    {
	    	Iterator<WeakReference<View>> iterator = iconTextViewList.iterator();
	    	while (iterator.hasNext()) 
	    	{
	    		View iconTextView = iterator.next().get();
				if (iconTextView != null) 
				{
					setTextViewColorFilter(iconTextView);
				} else 
				{
					// drop references to views that were already collected
					iterator.remove();
				}
			}
	    	updateTabView(mCurrentSelected);
	    }
	    
	    
	    /**
	     * Out-of-range indexes are ignored, as are tab layouts that lack the red tip view.
	     */
	    public void setTabRedTip(int index, boolean isShow)
	    {
	    	if (index < 0 || index >= getChildCount()) 
	    	{
	    		return ;
			}
	    	View tabView = getChildAt(index).findViewById(AppResources.IdRes.tab_title_skin_red);
	    	if (tabView != null) 
	    	{
	    		if (isShow) 
	    		{
	    			tabView.setVisibility(View.VISIBLE);
				} else 
				{
					tabView.setVisibility(View.GONE);
				}
			}
	    }
	}

/*
 * Builds one TextView per title in a horizontal LinearLayout, and gives each width 0 and weight 1
 * so the tabs share the row equally. setTabArray rebuilds the children, recolours them and
 * reapplies the stored selection. A click goes through the shared listener, which reads the
 * position from the tag, selects the tab and then notifies. selectedIndex survives setTabArray, so
 * it must fall within the new title count, or no tab shows as selected.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

import java.util.List;

/**
 * A row of tabs, one per title, of equal width. The selected tab's title takes the skin's
 * COMMON_WIDGET colour, the others PRIMARY_TEXT. A click selects the tab and reports its
 * position to the listener.
 */
public class SkinTabView extends LinearLayout implements SkinWidget {

    /**
     * Called after the clicked tab is already selected, with its position counted from 0.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    /**
     * One tab: its position and title.
     */
    public static class TabItem {
        /**
         * The position in the title list, stored as the view's tag and read back as an Integer by
         * the click listener.
         */
        private final int id;
        private final CharSequence title;

        public TabItem(int id, CharSequence title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    private OnTabSelectedListener onTabSelectedListener;
    private int selectedIndex;

    /**
     * Shared by every tab view; the tab's position is its tag.
     */
    protected View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This relies on the Integer tag that addTabItem sets on every tab view.
            int index = (Integer) v.getTag();
            // The selection is applied before the listener runs, so the listener sees the new
            // state.
            setCurrentItem(index);
            if (onTabSelectedListener != null) {
                onTabSelectedListener.onTabSelected(index);
            }
        }
    };

    public SkinTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.onTabSelectedListener = listener;
    }

    public void setTabArray(List<CharSequence> titles) {
        removeAllViews();
        // Ids come from the loop index, so each tab's id equals its child position, which
        // updateSelection compares against.
        for (int i = 0; i < titles.size(); i++) {
            addTabItem(new TabItem(i, titles.get(i)));
        }
        // updateSkin must run after the adds, because it colours only the children that already
        // exist.
        updateSkin();
        updateSelection(selectedIndex);
    }

    public void setCurrentItem(int index) {
        selectedIndex = index;
        updateSelection(index);
    }

    protected void addTabItem(TabItem item) {
        // A subclass overriding getItemView must supply a TextView with id tab_title, which the
        // cast below requires.
        View tabView = getItemView();
        TextView titleTab = (TextView) tabView.findViewById(AppResources.IdRes.tab_title);
        tabView.setOnClickListener(tabClickListener);
        titleTab.setText(item.getTitle());
        tabView.setTag(Integer.valueOf(item.getId()));
        addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    protected View getItemView() {
        TextView title = new TextView(getContext());
        title.setId(AppResources.IdRes.tab_title);
        title.setGravity(Gravity.CENTER);
        return title;
    }

    protected void updateSelection(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            // The title view is marked selected rather than the item view, and the ColorStateList
            // from updateSkin reacts to that state.
            getChildAt(i).findViewById(AppResources.IdRes.tab_title).setSelected(i == selected);
        }
    }

    @Override
    public void updateSkin() {
        // The selected entry comes first because the empty state set matches any view. For
        // example, a selected title gets COMMON_WIDGET and every other title gets PRIMARY_TEXT.
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET),
                        SkinManager.getInstance().getColor(SkinColorType.PRIMARY_TEXT)});
        for (int i = 0; i < getChildCount(); i++) {
            View title = getChildAt(i).findViewById(AppResources.IdRes.tab_title);
            if (title instanceof TextView) {
                ((TextView) title).setTextColor(colors);
            }
        }
    }
}

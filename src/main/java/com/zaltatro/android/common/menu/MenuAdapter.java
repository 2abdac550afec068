/*
 * Adapts a Menu for an adapter view. setMenu swaps in the menu and notifies observers, getCount
 * reads the menu's size, and getView fills one cell per position from that item's title and icon.
 */
package com.zaltatro.android.common.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows the items of a Menu in a grid: each cell is the item's icon over its title.
 */
public class MenuAdapter extends BaseAdapter {
    private final Context context;
    private Menu menu;

    public MenuAdapter(Context context) {
        this.context = context;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menu == null ? 0 : menu.size();
    }

    @Override
    public Object getItem(int position) {
        // menu stays null until setMenu is called, and getCount reports 0 while it is null. The
        // view then asks for no positions; if called anyway, these lookups would throw.
        return menu.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return menu.getItem(position).getItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is a TextView, and otherwise builds a new cell.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setText(menu.getItem(position).getTitle());
        cell.setCompoundDrawablesWithIntrinsicBounds(null, menu.getItem(position).getIcon(), null, null);
        return cell;
    }
}

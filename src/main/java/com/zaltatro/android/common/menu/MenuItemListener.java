package com.zaltatro.android.common.menu;

import android.view.MenuItem;
import android.view.View;

/**
 * Hears a click on an item of a list row's menu; position is the row the menu belongs to.
 */
public interface MenuItemListener {
    void onMenuItemClick(MenuItem item, int position, View view);
}

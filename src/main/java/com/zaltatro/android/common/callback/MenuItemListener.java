package com.zaltatro.android.common.callback;

import android.view.MenuItem;
import android.view.View;

/**
 * Hears the choice of an item in a list row's menu; flag is the row's position.
 */
public interface MenuItemListener {
    void onMenuItemSelected(MenuItem menuItem, int flag, View v);
}

/*
 * Plays a cached fade-in animation on the view of the R.id.pop_rightmenu_accom menu item, only
 * while shouldAnimate is true.
 */
package com.zaltatro.android.netmusic.menu;

import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaltatro.shiqu.R;

public class MenuItemAnimator {

    /**
     * Loaded on first use with the first view's context and reused by every later call.
     */
    private static Animation fadeInAnimation = null;
    private static boolean shouldAnimate = false;

    public static void startMenuItemAnimation(MenuItem menuItem, View itemView) {
        if (menuItem == null || itemView == null) {
            return;
        }
        if (menuItem.getItemId() == R.id.pop_rightmenu_accom && shouldAnimate) {
            if (fadeInAnimation == null) {
                fadeInAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.menu_item_fade_in);
            }
            itemView.startAnimation(fadeInAnimation);
            // Cleared after playing, so later calls do nothing until the flag is set true again.
            shouldAnimate = false;
        }
    }
}

/*
 * Left-aligned title popup in wrap mode with the indicator hidden by default. It uses the same
 * check-drawable rule as PlayModeActionWindow and lets a fixed width override the superclass
 * width.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.view.Gravity;

import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.shiqu.R;

public class WrapTitleQuickActionWindow extends TitleQuickActionWindow {

    private int playMode = -1;
    private boolean showIndicator = false;
    /**
     * 0 means no fixed width, so getWindowWidth falls back to the superclass value.
     */
    private int windowWidth = 0;
    private boolean wrapMode = true;

    public WrapTitleQuickActionWindow(Context context,
            TitleMenuItemClickListener listener) {
        super(context, listener);
        setHorizontalGravity(Gravity.LEFT);
    }

    @Override
    protected int getIndicatorResources(int itemPosition) {
        // The item at playMode gets the check drawable; every other item gets a transparent color.
        return playMode == itemPosition ? R.drawable.ic_title_menu_on_checked : android.R.color.transparent;
    }

    @Override
    protected int getCurrPlayMode() {
        return playMode;
    }

    @Override
    protected boolean isShowIndicator() {
        return showIndicator;
    }

    @Override
    public boolean isWrapMode() {
        return wrapMode;
    }

    @Override
    public int getWindowWidth() {
        if (windowWidth != 0) {
            return windowWidth;
        }
        return super.getWindowWidth();
    }
}

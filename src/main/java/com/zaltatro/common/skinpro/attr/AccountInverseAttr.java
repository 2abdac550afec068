package com.zaltatro.common.skinpro.attr;

import android.view.View;

import com.zaltatro.common.skinpro.widget.SkinWidget;

/**
 * The attribute every SkinWidget gets: the widget repaints itself from the current skin.
 */
public class AccountInverseAttr extends BaseSkinAttr {

    @Override
    public void apply(View view) {
        if (view instanceof SkinWidget) {
            ((SkinWidget) view).updateSkin();
        }
    }

    @Override
    public void reset(View view) {
        apply(view);
    }
}

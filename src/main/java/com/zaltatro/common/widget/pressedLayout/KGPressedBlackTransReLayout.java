/*
 * RelativeLayout whose background is the skin's list-selected color while pressed and transparent
 * otherwise. The base class calls changeDrawableState on state changes while enable is true, and
 * updateSkin calls it directly, skipping that check, so a skin switch repaints the current state.
 */
package com.zaltatro.common.widget.pressedLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;

/**
 * 对RelativeLayout的封装，按下时使用皮肤的列表选中色作为背景
 */
public class KGPressedBlackTransReLayout extends AbsPressedReLayout implements
        SkinWidget {

    public KGPressedBlackTransReLayout(Context context) {
        super(context);
    }

    public KGPressedBlackTransReLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public KGPressedBlackTransReLayout(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void changeDrawableState() {
        super.changeDrawableState();
        boolean state = isPressed();
        // Looked up on every call by name plus a resource id, so the color follows the active
        // skin; it is read even when the view is not pressed.
        int selectedColor = SkinManager
                .getInstance()
                .getColor("skin_list_selected",
                        AppResources.ColorIds.skin_list_selected);
        if (!state) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            setBackgroundColor(selectedColor);
        }
    }

    @Override
    public void setEnable(boolean enable) {
        this.enable = enable;
    }


    @Override
    public void updateSkin() {
        changeDrawableState();

    }
}

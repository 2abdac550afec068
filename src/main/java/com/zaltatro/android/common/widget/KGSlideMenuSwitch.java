/*
 * Tints a switch to the current skin color whenever its drawable state changes. The track always
 * gets the skin's common widget color. The thumb gets that color only while unchecked and shows
 * its own colors when checked.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.widget.Switch;

public class KGSlideMenuSwitch extends Switch{

    public KGSlideMenuSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGSlideMenuSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Running after the parent's state update means isChecked already reflects the new state
        // when the thumb tint is chosen.
        applySkinColor();
    }

    private void applySkinColor() {
        int normalColor = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        getTrackDrawable().setColorFilter(SkinManager.getInstance().createColorFilter(normalColor));
        if (!isChecked()) {
            getThumbDrawable().setColorFilter(SkinManager.getInstance().createColorFilter(normalColor));
        } else {
            getThumbDrawable().clearColorFilter();
        }
    }
}

/*
 * Overrides the skin hook of SkinBasicTransBtn so the button is tinted with the skin's
 * COMMON_WIDGET color. Unlike the sibling widgets, it passes the raw color int to setColorFilter
 * instead of a filter built by SkinManager, and it does not call the parent's updateSkin.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinCommonTransBtn extends SkinBasicTransBtn {

    public SkinCommonTransBtn(Context context) {
        super(context);
    }

    public SkinCommonTransBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCommonTransBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateSkin() {
        setColorFilter(SkinManager.getInstance().getColor(
                SkinColorType.COMMON_WIDGET));
    }

}

/*
 * Tints an image button with either the COMMON_WIDGET or the BASIC_WIDGET skin color, as the
 * caller chooses. applyIconColor stores the choice in two flags and applies it. updateSkin replays
 * the call with those flags, so the tint follows skin changes.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.widget.KGTransImageButton;

public class SkinCommonAndBasicBtn extends KGTransImageButton implements SkinWidget {

    private boolean isCommonIcon = false;
    private boolean isBasicIcon = false;

    public SkinCommonAndBasicBtn(Context context) {
        super(context);
    }

    public SkinCommonAndBasicBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCommonAndBasicBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * COMMON wins when both flags are true; for example, applyIconColor(true, true) uses
     * COMMON_WIDGET. With both flags false, the literal 0xffffff goes to getColorFilter. Both
     * flags start false, so updateSkin takes that last path until this method has been called.
     */
    public void applyIconColor(boolean isCommonIcon,boolean isBasicIcon) {
        this.isCommonIcon=isCommonIcon;
        this.isBasicIcon=isBasicIcon;
        int normalColor = 0xffffff;
        if(isCommonIcon) {
            normalColor = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        }else if (isBasicIcon) {
            normalColor = SkinManager.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        }
        ColorFilter normalColorFilter = SkinManager.getInstance().getColorFilter(normalColor);
        setColorFilter(normalColorFilter);
    }


    @Override
    public void updateSkin() {
        applyIconColor(isCommonIcon,isBasicIcon);
    }

}

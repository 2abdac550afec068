/*
 * Image view tinted with the skin's SECONDARY_TEXT color that turns white while pressed, selected
 * or focused. updateSkin rebuilds both filters and applies one. Each drawable-state change then
 * picks between the cached filters.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

/**
 * 支持换肤的图标，默认颜色是 secondary_text ，特色是在pressed后变为白色
 *
 */
public class SkinSTToWhiteImageview extends ImageView implements SkinWidget {

    /**
     * Both stay null until updateSkin runs, so earlier state changes set a null filter.
     */
    private ColorFilter normalFilter;
    private ColorFilter pressedFilter;

    public SkinSTToWhiteImageview(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinSTToWhiteImageview(Context context,
                           AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initColors() {
        int commonWidget = SkinManager.getInstance().getColor(
        		SkinColorType.SECONDARY_TEXT);
        normalFilter = SkinManager.getInstance().getColorFilter(commonWidget);
        pressedFilter = SkinManager.getInstance().getColorFilter(Color.WHITE);
    }

    private void updateColorFilter() {
        // The filter goes on the view through ImageView.setColorFilter rather than on a drawable,
        // so this class does no mutate step of its own. For example, focus gives white and idle
        // gives SECONDARY_TEXT.
        setColorFilter((isPressed() || isSelected() || isFocused()) ? pressedFilter : normalFilter);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateColorFilter();
    }

    @Override
    public void updateSkin() {
        initColors();
        updateColorFilter();
    }
}

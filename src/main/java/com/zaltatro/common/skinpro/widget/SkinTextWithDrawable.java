/*
 * Text view whose compound drawables are tinted with a chosen skin color, HEADLINE_TEXT by
 * default. updateSkin snapshots the current drawables and builds the filter, and state changes
 * reapply that filter to the snapshot. Setting drawables by resource id or changing the color type
 * triggers updateSkin, so new icons are tinted at once.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

/**
 * 四周 drawable 随皮肤变色的文字
 *
 */
public class SkinTextWithDrawable extends TextView implements SkinWidget {

    public SkinColorType skinColorType = SkinColorType.HEADLINE_TEXT;
    private ColorFilter colorFilter;
    /**
     * Snapshot from the last updateSkin; drawables set later through other setters are not tinted
     * until the next one.
     */
    private Drawable[] compoundDrawables;
    private boolean changeDrawableColor=true;

    public SkinTextWithDrawable(Context context,
                                AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinTextWithDrawable(Context context,
                         AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSkinColorType(SkinColorType skinColorType) {
        this.skinColorType = skinColorType;
        updateSkin();
    }

    /**
     * Only stores the flag. It shows on the next state change or skin update, and false clears the
     * filters instead of tinting.
     */
    public void setChangeDrawableColor(boolean isChange) {
        this.changeDrawableColor = isChange;
    }

    private void initColors() {
        compoundDrawables = getCompoundDrawables(); // 左上右下
        int commonWidget = SkinManager.getInstance()
                .getColor(skinColorType);
        colorFilter = SkinManager.getInstance().getColorFilter(commonWidget);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColorFilter();
    }

    private void applyColorFilter() {
        if (compoundDrawables != null) {
            for (Drawable drawable : compoundDrawables) {
                if (drawable != null) {
                    drawable = drawable.mutate();
                    drawable.setColorFilter(
                            changeDrawableColor ? colorFilter : null);
                }
            }
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top,
                                                        int right, int bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        updateSkin();
    }

    @Override
    public void updateSkin() {
        initColors();
        applyColorFilter();
    }
}

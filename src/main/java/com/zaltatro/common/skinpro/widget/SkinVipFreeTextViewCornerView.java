/*
 * Text view whose background is a rectangle with 3 dp rounded corners, filled with the skin's
 * BOLD_LINE color. The background is built in both constructors and rebuilt on every skin update.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.utils.AppInfoUtils;

/**
 * VIP限免的按钮（圆角,颜色随皮肤变化）
 */
public class SkinVipFreeTextViewCornerView extends TextView implements
        SkinWidget {

    public SkinVipFreeTextViewCornerView(Context context,
                                         AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupCornerBackground();
    }

    public SkinVipFreeTextViewCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupCornerBackground();
    }

    private void setupCornerBackground() {

        int corners = AppInfoUtils.dipToPx(getContext(),
                3.0F);
        // Used as the only fill in every state; the shape defines no pressed variant.
        int pressColor = SkinManager.getInstance()
                .getColor(SkinColorType.BOLD_LINE);
        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.RECTANGLE);
        normal.setCornerRadius(corners);
        normal.setColor(pressColor);

        // Each call installs a fresh drawable, so a skin change never reaches other views through
        // shared state.
        setBackgroundDrawable(normal);
    }

    @Override
    public void updateSkin() {
        setupCornerBackground();
    }
}

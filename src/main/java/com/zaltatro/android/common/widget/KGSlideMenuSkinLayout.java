/*
 * Draws a two-state slide-switch background with a single content child that sits right when
 * checked and left when unchecked. Both background drawables are created lazily in refresh. The
 * checked one is tinted with the skin's common widget color. The unchecked one is picked by the
 * special-palette flag and whether a deep skin is active. updateSkin drops both so that the next
 * refresh rebuilds them for the current skin.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.config.SkinSettings;
import com.zaltatro.common.skinpro.widget.SkinWidget;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.shiqu.R;

public class KGSlideMenuSkinLayout extends FrameLayout implements SkinWidget {

    /**
     * Changing this with setChecked does not redraw; refresh must be called afterwards.
     */
    private boolean checked = false;
    private Drawable uncheckedDrawable;
    private Drawable checkedDrawable;
    private View contentView = null;
    /**
     * Only read when the unchecked drawable is built, so changing it later has no effect until
     * updateSkin clears the cache.
     */
    private boolean specialPagePalette = false;

    public KGSlideMenuSkinLayout(Context context) {
        super(context);
    }

    public KGSlideMenuSkinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGSlideMenuSkinLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSpecialPagePaletteEnable(boolean enable) {
        this.specialPagePalette = enable;
    }

    /**
     * Needs at least one child whose layout params are FrameLayout params; the first child is
     * looked up once and then kept.
     */
    public void refresh() {

        DebugLog.logInfo("jdoe", "begin refresh");
        if (contentView == null) {
            contentView = getChildAt(0);
        }

        LayoutParams params = (LayoutParams) contentView.getLayoutParams();

        if (uncheckedDrawable == null) {
            // A light unchecked background is used only when the special palette is enabled and
            // the skin is not deep; every other case uses the standard one.
            if (specialPagePalette) {
                if (SkinSettings.isDeepSkin()) {
                    uncheckedDrawable = getResources().getDrawable(R.drawable.kg_listen_slide_menu_switch_uncheck_bg);
                } else {
                    uncheckedDrawable = getResources().getDrawable(R.drawable.kg_listen_slide_menu_switch_uncheck_light_bg);
                }
            } else {
                uncheckedDrawable = getResources().getDrawable(R.drawable.kg_listen_slide_menu_switch_uncheck_bg);
            }

        }

        if (checkedDrawable == null) {
            checkedDrawable = getResources().getDrawable(R.drawable.kg_listen_slide_menu_switch_checked_bg);
            // The tint is applied once at creation, so a skin change needs updateSkin to take
            // effect.
            checkedDrawable.setColorFilter(SkinManager.getInstance().createColorFilter(
                    SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET)));
        }


        if (checked) {
            setBackgroundDrawable(checkedDrawable);
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        } else {
            setBackgroundDrawable(uncheckedDrawable);
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }


        // Setting the params again is what makes the changed gravity take effect in layout.
        contentView.setLayoutParams(params);

        DebugLog.logInfo("jdoe", "end refresh");

    }

    @Override
    public void updateSkin() {
        DebugLog.logDebugWithStack("jdoe", "updateSkin");
        // Clearing both caches forces refresh to rebuild them with the new skin's colors and
        // palette.
        uncheckedDrawable = null;
        checkedDrawable = null;
        refresh();
    }
}

/*
 * Draws a checkbox button from two bitmap resources tinted with skin colors, plus separate copies
 * used for a dimmed state. onFinishInflate loads the bitmaps, makes the copies, sets the filters
 * and installs normalDrawable. setIsNotCheck then picks one of the four drawables from the checked
 * state and the isNotCheck flag, and setChecked reruns that choice so the icon follows checking.
 * updateSkin only re-filters the four drawables in place.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class SkinCustomCheckbox extends CheckBox implements SkinWidget {

    /**
     * When true, the checkbox shows the gray copies at alpha 0.3.
     */
    boolean isNotCheck;
    private Drawable normalDrawable, checkOffDrawable, grayCheckOffDrawable, grayNormalDrawable;

    public SkinCustomCheckbox(Context context) {
        super(context);
        // A view built in code is not inflated, so onFinishInflate is called by hand here. The
        // attrs constructor relies on inflation to call it.
        onFinishInflate();
    }

    public SkinCustomCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkOffDrawable = getResources().getDrawable(AppResources.DrawableIds.kg_btn_check_off_default);
        normalDrawable = getResources().getDrawable(AppResources.DrawableIds.kg_btn_check_on_default);
        // Separate copies so the disabled state can carry its own color filter
        if (checkOffDrawable != null && ((BitmapDrawable) checkOffDrawable).getBitmap() != null) {
            grayCheckOffDrawable = new BitmapDrawable(getResources(), ((BitmapDrawable) checkOffDrawable).getBitmap());
        }
        if (normalDrawable != null && ((BitmapDrawable) normalDrawable).getBitmap() != null) {
            grayNormalDrawable = new BitmapDrawable(getResources(), ((BitmapDrawable) normalDrawable).getBitmap());
        }
        updateColorFilters();
        setButtonDrawable(normalDrawable);
    }

    public void updateColorFilters() {
        int normalColor = SkinManager.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        int pressColor = SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        // The gray copies and normalDrawable all get BASIC_WIDGET; only checkOffDrawable gets
        // COMMON_WIDGET.
        int notCheckColor = SkinManager.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        ColorFilter normalColorFilter = SkinManager.getInstance().getColorFilter(normalColor);
        ColorFilter pressedColorFilter = SkinManager.getInstance().getColorFilter(pressColor);
        ColorFilter notCheckColorFilter = SkinManager.getInstance().getColorFilter(notCheckColor);
        if (grayCheckOffDrawable != null) {
            grayCheckOffDrawable.setColorFilter(notCheckColorFilter);
        }
        if (grayNormalDrawable != null) {
            grayNormalDrawable.setColorFilter(normalColorFilter);
        }
        if (checkOffDrawable != null) {
            checkOffDrawable.setColorFilter(pressedColorFilter);
        }
        if (normalDrawable != null) {
            normalDrawable.setColorFilter(normalColorFilter);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // If this runs before onFinishInflate has loaded the drawables, setIsNotCheck installs a
        // null drawable.
        setIsNotCheck(isNotCheck);
    }

    @Override
    public void updateSkin() {
        // The installed drawable is one of the four filtered here, so it recolors without being
        // set again.
        updateColorFilters();
    }

    /**
     * Checked shows the drawables made from kg_btn_check_off_default, and unchecked shows the ones
     * from kg_btn_check_on_default. For example, checked with isNotCheck true shows
     * grayCheckOffDrawable at alpha 0.3.
     */
    public void setIsNotCheck(boolean isNotCheck) {
        this.isNotCheck = isNotCheck;
        if (isNotCheck) {
            if (isChecked()) {
                setButtonDrawable(grayCheckOffDrawable);
            } else {
                setButtonDrawable(grayNormalDrawable);
            }
            setAlpha(0.3f);
        } else {
            setAlpha(1f);
            if (isChecked()) {
                setButtonDrawable(checkOffDrawable);
            } else {
                setButtonDrawable(normalDrawable);
            }
        }
    }

    public Drawable getNormalDrawable() {
        return normalDrawable;
    }

}

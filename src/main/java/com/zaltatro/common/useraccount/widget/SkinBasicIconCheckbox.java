/*
 * A password-visibility checkbox whose button icon switches between a show-password drawable, a
 * hide-password drawable and a separate not-check copy of the hide bitmap. After inflation,
 * onFinishInflate loads the drawables, makes the copy, tints all three through applyColorFilters
 * and starts on the show icon. setChecked and setIsNotCheck then choose which drawable is shown.
 * updateSkin reapplies the filters using the three colors stored when the view was constructed; it
 * does not read them from SkinManager again.
 */
package com.zaltatro.common.useraccount.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;

public class SkinBasicIconCheckbox extends CheckBox implements SkinWidget {
    
    private Drawable showPasswordDrawable;
    private Drawable hidePasswordDrawable;
    private Drawable notCheckDrawable;
    
    /**
     * These three values are read once, during construction, all from the same skin color type,
     * and updateSkin passes them back unchanged.
     */
    int normalColor = SkinManager.getInstance().getColor(SkinColorType.BASIC_WIDGET);
    int pressColor = SkinManager.getInstance().getColor(SkinColorType.BASIC_WIDGET);
    int notCheckColor = SkinManager.getInstance().getColor(SkinColorType.BASIC_WIDGET);

    public SkinBasicIconCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        if(hidePasswordDrawable==null){
            hidePasswordDrawable = getResources().getDrawable(AppResources.DrawableIds.reg_hide_password);
        }
        
        if(showPasswordDrawable==null){
            showPasswordDrawable = getResources().getDrawable(AppResources.DrawableIds.reg_show_password);
        }
        
        //让notCheckDrawable和hidePasswordDrawable独立不要影响到另一个
        
        if(hidePasswordDrawable!=null&&((BitmapDrawable)hidePasswordDrawable).getBitmap()!=null){
            // If the hide drawable is missing or has no bitmap, notCheckDrawable stays null and
            // applyColorFilters skips it.
            notCheckDrawable=new BitmapDrawable(getResources(),((BitmapDrawable)hidePasswordDrawable).getBitmap());
        }
        
        // The drawables only exist from this point on, so the filters can't be applied any
        // earlier.
        applyColorFilters(normalColor, pressColor, notCheckColor);
        
        // Starts on the icon for the unchecked state.
        setButtonDrawable(showPasswordDrawable);
    }

    
    /**
     * The show icon gets normalColor, the hide icon pressColor and the not-check copy
     * notCheckColor; null drawables are skipped, so calling this before inflation is harmless.
     */
    public void applyColorFilters(int normalColor, int pressColor, int notCheckColor){
        ColorFilter mNormalColorFilter = SkinManager.getInstance().getColorFilter(normalColor);
        ColorFilter mPressedColorFilter = SkinManager.getInstance().getColorFilter(pressColor);
        ColorFilter mNotCheckColorFilter = SkinManager.getInstance().getColorFilter(notCheckColor);
        if (notCheckDrawable != null) {
            notCheckDrawable.setColorFilter(mNotCheckColorFilter);
        }
        if (hidePasswordDrawable != null) {
            hidePasswordDrawable.setColorFilter(mPressedColorFilter);
        }
        if (showPasswordDrawable != null) {
            showPasswordDrawable.setColorFilter(mNormalColorFilter);
        }
    }

    
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Checked shows the hide icon and unchecked the show icon, which replaces any not-check
        // icon set earlier.
        if(checked){
            setButtonDrawable(hidePasswordDrawable);

        }
        else{
            setButtonDrawable(showPasswordDrawable);

        }
    }

    @Override
    public void updateSkin() {
        applyColorFilters(normalColor, pressColor, notCheckColor);
    }
    
    //Give the ability to set drawable which is not check
    public void setIsNotCheck(boolean isNotCheck) {
        // Passing false restores the icon for the current checked state, using the same mapping as
        // setChecked.
        if(isNotCheck) {
            setButtonDrawable(notCheckDrawable);
        }else {
            if(isChecked()){
                setButtonDrawable(hidePasswordDrawable);
            }
            else{
                setButtonDrawable(showPasswordDrawable);
            }
        }
    }
}

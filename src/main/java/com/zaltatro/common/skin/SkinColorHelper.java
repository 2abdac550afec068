/*
 * Exposes the current skin's colors through static methods that share one Context, so setContext
 * must be called before any other method here, since each one reads it. setSkinIndex clamps the
 * index, saves it, applies its background, passes it to UserSettings and then clears the saved
 * online background.
 */
package com.zaltatro.common.skin;

import android.content.Context;
import android.graphics.ColorFilter;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.environment.UserSettings;

/**
 * Static access to the current skin colors.
 */
public class SkinColorHelper {

    private static Context context;
    private static SkinColorSet currentSkin = SkinColorSet.TEXT_COLOR_LOW;
    /**
     * Constructor.
     */
    public SkinColorHelper() {
    }
    
    public static void setContext(Context mContext){
        context = mContext;
    }
    
    public static ColorFilter getColorFilter(){
        return SkinBackgrounds.getColorFilter(context);
    }
    
    public static int getCurrentColor(){
        // currentSkin is only assigned at its declaration in this class, so this resolves
        // TEXT_COLOR_LOW's min_text_color through the context's resources.
        return context.getResources().getColor(currentSkin.getMinTextColor());
    }
    
    public static SkinColorSet getCurrentSkin(){
        return currentSkin;
    }
    
    public static void applySkin(int index){
        SkinBackgrounds.applyBackground(context, index);
    }
    
    public static void setSkinIndex(int index){
        // Indexes past the end of colorNames fall back to 0; with five names, 7 becomes 0.
        // Negative values are not changed.
        if(index >= SkinBackgrounds.colorNames.length){
            index = 0;
        }
        SkinBackgrounds.Preferences.getInstance().putInt(AppResources.StringIds.st_color_index_key, index);
        applySkin(index);
        UserSettings.setServiceIndex(index);
        // Clear any online background color so the chosen color index takes effect
        SkinBackgrounds.Preferences.getInstance().putString(AppResources.StringIds.skin_online_bg_color_string_key, "");
        SkinBackgrounds.applyOnlineBackground(context, "");
    }
}

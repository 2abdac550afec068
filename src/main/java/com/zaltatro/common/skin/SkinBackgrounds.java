/*
 * Stores the skin choices in one SharedPreferences file through the Preferences singleton. Some
 * keys are named by string resources and others by the KEY_ constants. The apply methods write a
 * choice and then broadcast the change, while getBackgroundColor reads the choice back. The
 * stroke, selector and filter helpers all derive from that colour, so they follow whatever was
 * applied last.
 */
package com.zaltatro.common.skin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.widget.KGSeekBar;

/**
 * The colour skin: one theme colour chosen by index from colorNames (or an online colour string,
 * which wins while it is set), and the custom / pending background pictures. Applying a colour
 * sends the skin-changed broadcast, so skin views repaint.
 */
public class SkinBackgrounds {

    /** Colour resources of the theme colours, by index. */
    public static final String[] colorNames = {
            "theme_skin_color_0_default", "theme_skin_color_1_default", "theme_skin_color_2_default",
            "theme_skin_color_3_default", "theme_skin_color_4_default", "theme_skin_color_5_default",
            "theme_skin_color_6_default", "theme_skin_color_7_default", "theme_skin_color_8_default"};

    /** File names a custom background picture may have: the custom skin's two pictures. */
    public static final String[] fileNames = {"main_bg.jpg", "menu_bg.jpg"};

    /**
     * notifyChanged limits the broadcast to this app's package, so only the app's own receivers
     * get it.
     */
    private static final String ACTION_SKIN_CHANGED = "action.com.kugou.android.skin.changed";

    /**
     * These keys are used on the raw SharedPreferences as they stand, unlike the resource-named
     * keys that Preferences maps.
     */
    private static final String KEY_CUSTOM_PATH = "custom_skin_path";
    private static final String KEY_CUSTOM_APPLIED = "custom_skin_applied";
    private static final String KEY_PENDING_PATH = "pending_skin_path";
    private static final String KEY_PENDING = "pending_skin";

    /**
     * The stored choices, keyed by string resources.
     */
    public static class Preferences {

        private static Preferences instance;

        private final Context context;
        private final SharedPreferences prefs;

        /**
         * Kept as the application context by getInstance, so the singleton holds no activity.
         */
        private Preferences(Context context) {
            this.context = context;
            this.prefs = context.getSharedPreferences("skin_backgrounds", Context.MODE_PRIVATE);
        }

        /**
         * Synchronized so that two first callers cannot create two instances.
         */
        public static synchronized Preferences getInstance() {
            if (instance == null) {
                instance = new Preferences(KGCommonApplication.getAppContext());
            }
            return instance;
        }

        public void putInt(int keyResId, int value) {
            // apply() updates the in-memory value at once and writes to disk in the background, so
            // a read right after sees the new value.
            prefs.edit().putInt(context.getString(keyResId), value).apply();
        }

        public int getInt(int keyResId, int defValue) {
            return prefs.getInt(context.getString(keyResId), defValue);
        }

        public void putString(int keyResId, String value) {
            prefs.edit().putString(context.getString(keyResId), value).apply();
        }

        public String getString(int keyResId) {
            // A missing key reads as "", which is what the empty checks elsewhere test for.
            return prefs.getString(context.getString(keyResId), "");
        }

        SharedPreferences prefs() {
            return prefs;
        }
    }

    private static void notifyChanged(Context context) {
        context.sendBroadcast(new Intent(ACTION_SKIN_CHANGED).setPackage(context.getPackageName()));
    }

    /**
     * Makes colour index the current one.
     */
    public static void applyBackground(Context context, int index) {
        // An out-of-range index is stored as 0: with 9 colours, 9 or -1 both become 0.
        if (index < 0 || index >= colorNames.length) {
            index = 0;
        }
        Preferences.getInstance().putInt(AppResources.StringIds.st_color_index_key, index);
        notifyChanged(context);
    }

    /**
     * Makes an online colour ("#RRGGBB") the current one; "" goes back to the colour index.
     */
    public static void applyOnlineBackground(Context context, String color) {
        // null is stored as "", which hands the choice back to the colour index.
        Preferences.getInstance().putString(AppResources.StringIds.skin_online_bg_color_string_key,
                color == null ? "" : color);
        notifyChanged(context);
    }

    /**
     * The current theme colour.
     */
    @SuppressWarnings("deprecation")
    public static int getBackgroundColor(Context context) {
        String online = Preferences.getInstance().getString(AppResources.StringIds.skin_online_bg_color_string_key);
        // The online colour wins whenever it is set, so applyBackground has no visible effect
        // until that string is cleared.
        if (!TextUtils.isEmpty(online)) {
            try {
                // A string Color.parseColor rejects is only logged, and the colour index is used
                // instead.
                return Color.parseColor(online);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        int index = Preferences.getInstance().getInt(AppResources.StringIds.st_color_index_key, 0);
        // Clamped again on read, so a stored value outside the range still gives colour 0.
        if (index < 0 || index >= colorNames.length) {
            index = 0;
        }
        int id = context.getResources().getIdentifier(colorNames[index], "color", context.getPackageName());
        // getIdentifier returns 0 for a name it cannot find, and the first theme colour is used
        // then.
        return context.getResources().getColor(id != 0 ? id : AppResources.ColorIds.theme_skin_color_0_default);
    }

    public static int getTitleBarColor(Context context) {
        return getBackgroundColor(context);
    }

    public static ColorFilter getColorFilter(Context context) {
        return new PorterDuffColorFilter(getBackgroundColor(context), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * A rounded outline in the theme colour.
     */
    public static Drawable getStrokeBackground() {
        Context context = KGCommonApplication.getAppContext();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are in pixels scaled by density: at density 1.5 the corner radius is 6 px and the
        // stroke is 1 px.
        drawable.setCornerRadius(4 * density);
        // Math.max keeps the stroke at least 1 px even where density is below 1, such as 0.75.
        drawable.setStroke(Math.max(1, (int) density), getBackgroundColor(context));
        return drawable;
    }

    /**
     * A list selector showing the theme colour, faded, while an item is pressed.
     */
    public static Drawable createListSelector(Context context) {
        int color = getBackgroundColor(context);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.argb(0x33, Color.red(color), Color.green(color), Color.blue(color))));
        // The empty state set matches every state, so it must be added after the pressed state,
        // because StateListDrawable uses the first match.
        selector.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return selector;
    }

    /**
     * Tints the seek bar with the theme colour.
     */
    public static void applySkin(Context context, KGSeekBar seekBar, boolean apply) {
        // Nothing happens unless apply is true and a seek bar is given; the seek bar reads the
        // colour itself.
        if (apply && seekBar != null) {
            seekBar.onSkinChanged(context);
        }
    }

    public static boolean hasCustomSkin(Context context) {
        // Any non-empty stored path counts as having a custom skin. The file is not checked.
        return !TextUtils.isEmpty(getCustomSkinPath(context));
    }

    public static String getCustomSkinPath(Context context) {
        return Preferences.getInstance().prefs().getString(KEY_CUSTOM_PATH, "");
    }

    public static void saveCustomSkinPath(Context context, String path) {
        Preferences.getInstance().prefs().edit().putString(KEY_CUSTOM_PATH, path).apply();
    }

    public static void setCustomSkinApplied(Context context, boolean applied) {
        Preferences.getInstance().prefs().edit().putBoolean(KEY_CUSTOM_APPLIED, applied).apply();
    }

    public static boolean hasPendingSkin(Context context) {
        return Preferences.getInstance().prefs().getBoolean(KEY_PENDING, false);
    }

    public static void setPendingSkin(Context context, boolean pending) {
        Preferences.getInstance().prefs().edit().putBoolean(KEY_PENDING, pending).apply();
    }

    public static String getPendingSkinPath(Context context) {
        return Preferences.getInstance().prefs().getString(KEY_PENDING_PATH, "");
    }

    public static void setPendingSkinPath(Context context, String path) {
        Preferences.getInstance().prefs().edit().putString(KEY_PENDING_PATH, path).apply();
    }
}

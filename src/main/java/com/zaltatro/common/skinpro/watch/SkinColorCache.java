/*
 * Keeps the current skin's twelve colors and a deep-skin flag in memory and exchanges them through
 * the support file. saveConfig reads the colors and flag from SkinManager and writes them as JSON
 * keyed by skin name. loadCache reads them back for the name from SkinSettings.getSkinPath. It
 * falls back to the bundled color resources through loadDefaultColors when the file, the entry or
 * valid JSON is missing. resolveColor maps an attribute name to a cached color, and
 * getCurrentBitmap caches the decoded dialog image per skin name.
 */
package com.zaltatro.common.skinpro.watch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.attr.BaseSkinAttr;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.config.SkinPaths;
import com.zaltatro.common.skinpro.config.SkinSettings;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配色缓存读写类
 *
 */

public class SkinColorCache {

    private static SkinColorCache instance;

    /**
     * Used for resource lookups. loadDefaultColors fills it with the application context when
     * setContext was never called.
     */
    private Context context;

    private SkinColorCache() {
    }

    public static SkinColorCache getInstance() {
        if (instance == null) {
            instance = new SkinColorCache();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * key:颜色所对应Key   value:颜色值
     */
    private HashMap<SkinColorType, Integer> colorCache = new HashMap<SkinColorType, Integer>();

    /**
     * key:数值所对应Key   value:数值
     */
    private HashMap<String, Integer> valueCache = new HashMap<String, Integer>();

    /**
     * 将当前皮肤保存的配色信息存入文件
     * 格式：皮肤名 -> 配色json字符串，皮肤名_values -> 数值json字符串
     *
     * @param skinPath
     */
    public void saveConfig(String skinPath) {
        // Builds an object with two string-valued entries. For example, a path of BACKUP_DIR +
        // "red" gives the keys "red" and "red_values", each holding a nested JSON object
        // serialized as a string.
        JSONObject configJson = new JSONObject();
        try {
            JSONObject colorsJson = new JSONObject();

            colorsJson.put("COMMON_WIDGET", SkinManager.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            colorsJson.put("HEADLINE_TEXT", SkinManager.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            colorsJson.put("PRIMARY_TEXT", SkinManager.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            colorsJson.put("SECONDARY_TEXT", SkinManager.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            colorsJson.put("HEADLINE_PRESSED_TEXT", SkinManager.getInstance().getColor(SkinColorType.HEADLINE_PRESSED_TEXT));
            colorsJson.put("PRIMARY_DISABLE_TEXT", SkinManager.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT));
            colorsJson.put("BASIC_WIDGET", SkinManager.getInstance().getColor(SkinColorType.BASIC_WIDGET));
            colorsJson.put("TAB", SkinManager.getInstance().getColor(SkinColorType.TAB));
            colorsJson.put("LINE", SkinManager.getInstance().getColor(SkinColorType.LINE));
            colorsJson.put("BOLD_LINE", SkinManager.getInstance().getColor(SkinColorType.BOLD_LINE));
            colorsJson.put("TITLE", SkinManager.getInstance().getColor(SkinColorType.TITLE));
            colorsJson.put("PLAYINGBAR_PROGRESS", SkinManager.getInstance().getColor(SkinColorType.PLAYINGBAR_PROGRESS));
            // The key drops the backup directory prefix so it matches the name SkinLoadManager
            // saved and getSkinPath returns.
            configJson.put(skinPath.replace(SkinPaths.BACKUP_DIR, ""), colorsJson.toString());

            JSONObject valuesJson = new JSONObject();
            // The flag is stored as 1 or 0; loadCache reads it back as an int into valueCache.
            valuesJson.put("skin_deep_flag", SkinSettings.isDeepSkin() ? 1 : 0);

            configJson.put(skinPath.replace(SkinPaths.BACKUP_DIR, "") + "_values", valuesJson.toString());
        } catch (JSONException e) {
            // Even after a JSON error, the partly filled object is still written below.
            e.printStackTrace();
        }

        // Holds only the current skin's two entries.
        String jsonStr = configJson.toString();
        // Creates the file before the first write. A completed write is the event SkinFileObserver
        // reacts to.
        if (!FileUtils.pathExists(SkinPaths.SUPPORT_FILE)) {
            FileUtils.createFile(SkinPaths.SUPPORT_FILE, 1);
        }
        FileUtils.writeBytes(SkinPaths.SUPPORT_FILE, jsonStr.getBytes());
    }

    /**
     * 配色缓存载入至内存
     */
    public void loadCache() {
        // Stays empty if nothing could be read, which selects the defaults.
        String cacheStr = "";
        byte[] cacheBytes = FileUtils.readBytes(SkinPaths.SUPPORT_FILE);
        if (cacheBytes != null) {
            try {
                cacheStr = new String(cacheBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(cacheStr)) {
            loadDefaultColors();
        } else {
            try {
                JSONObject chacheJson = new JSONObject(cacheStr);
                String skinName = SkinSettings.getSkinPath();
                // Cached colors are used only when the file has an entry for the current skin
                // name; otherwise the defaults are loaded.
                if (chacheJson.has(skinName)) {
                    // Each entry is itself a JSON string, so it is parsed a second time. A missing
                    // color key throws, and the catch switches to the defaults.
                    JSONObject colorJson = new JSONObject(chacheJson.getString(skinName));
                    colorCache.put(SkinColorType.COMMON_WIDGET, colorJson.getInt("COMMON_WIDGET"));
                    colorCache.put(SkinColorType.HEADLINE_TEXT, colorJson.getInt("HEADLINE_TEXT"));
                    colorCache.put(SkinColorType.PRIMARY_TEXT, colorJson.getInt("PRIMARY_TEXT"));
                    colorCache.put(SkinColorType.SECONDARY_TEXT, colorJson.getInt("SECONDARY_TEXT"));
                    colorCache.put(SkinColorType.HEADLINE_PRESSED_TEXT, colorJson.getInt("HEADLINE_PRESSED_TEXT"));
                    colorCache.put(SkinColorType.PRIMARY_DISABLE_TEXT, colorJson.getInt("PRIMARY_DISABLE_TEXT"));
                    colorCache.put(SkinColorType.BASIC_WIDGET, colorJson.getInt("BASIC_WIDGET"));
                    colorCache.put(SkinColorType.TAB, colorJson.getInt("TAB"));
                    colorCache.put(SkinColorType.LINE, colorJson.getInt("LINE"));
                    colorCache.put(SkinColorType.BOLD_LINE, colorJson.getInt("BOLD_LINE"));
                    colorCache.put(SkinColorType.TITLE, colorJson.getInt("TITLE"));
                    colorCache.put(SkinColorType.PLAYINGBAR_PROGRESS, colorJson.getInt("PLAYINGBAR_PROGRESS"));


                    // If the _values entry is absent, this throws and loadDefaultColors in the
                    // catch discards the colors already put.
                    JSONObject valuesJson = new JSONObject(chacheJson.getString(skinName + "_values"));
                    valueCache.put("skin_deep_flag", valuesJson.getInt("skin_deep_flag"));
                } else {
                    loadDefaultColors();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loadDefaultColors();
            }
        }
    }

    private void loadDefaultColors() {
        // Clearing first removes any colors left behind by a failed parse.
        colorCache.clear();
        if (context == null) {
            context = KGCommonApplication.getAppContext();
        }
        Resources resource = context.getResources();
        if (resource != null) {
            colorCache.put(SkinColorType.COMMON_WIDGET, resource.getColor(AppResources.ColorIds.skin_common_widget));
            colorCache.put(SkinColorType.HEADLINE_TEXT, resource.getColor(AppResources.ColorIds.skin_headline_text));
            colorCache.put(SkinColorType.PRIMARY_TEXT, resource.getColor(AppResources.ColorIds.skin_primary_text));
            colorCache.put(SkinColorType.SECONDARY_TEXT, resource.getColor(AppResources.ColorIds.skin_secondary_text));
            colorCache.put(SkinColorType.HEADLINE_PRESSED_TEXT, resource.getColor(AppResources.ColorIds.skin_headline_pressed_text));
            colorCache.put(SkinColorType.PRIMARY_DISABLE_TEXT, resource.getColor(AppResources.ColorIds.skin_primary_disable_text));
            colorCache.put(SkinColorType.BASIC_WIDGET, resource.getColor(AppResources.ColorIds.skin_basic_widget));
            colorCache.put(SkinColorType.TAB, resource.getColor(AppResources.ColorIds.skin_tab));
            colorCache.put(SkinColorType.LINE, resource.getColor(AppResources.ColorIds.skin_line));
            colorCache.put(SkinColorType.BOLD_LINE, resource.getColor(AppResources.ColorIds.skin_bold_line));
            colorCache.put(SkinColorType.TITLE, resource.getColor(AppResources.ColorIds.skin_title));
            colorCache.put(SkinColorType.PLAYINGBAR_PROGRESS, resource.getColor(AppResources.ColorIds.skin_playing_bar_progress));

            // Converts the boolean resource to 1 or 0, the same encoding saveConfig uses.
            valueCache.put("skin_deep_flag", resource.getBoolean(AppResources.BoolIds.skin_deep_flag) ? 1 : 0);
        }
    }


    /**
     * Unboxes the cached Integer, so asking for an uncached type throws NullPointerException.
     * loadCache or loadDefaultColors must run first.
     */
    public int getColor(SkinColorType type) {
        return colorCache.get(type);
    }

    /**
     * 解析属性对应的颜色值
     */
    public int resolveColor(BaseSkinAttr attr) {
        // Matches the attribute name against the twelve color resource names; for example,
        // skin_tab returns the cached TAB color.
        if ("skin_common_widget".equals(attr.name)) {
            return getColor(SkinColorType.COMMON_WIDGET);

        } else if ("skin_headline_text".equals(attr.name)) {
            return getColor(SkinColorType.HEADLINE_TEXT);
        } else if ("skin_primary_text".equals(attr.name)) {
            return getColor(SkinColorType.PRIMARY_TEXT);
        } else if ("skin_secondary_text".equals(attr.name)) {
            return getColor(SkinColorType.SECONDARY_TEXT);
        } else if ("skin_headline_pressed_text".equals(attr.name)) {
            return getColor(SkinColorType.HEADLINE_PRESSED_TEXT);
        } else if ("skin_primary_disable_text".equals(attr.name)) {
            return getColor(SkinColorType.PRIMARY_DISABLE_TEXT);
        } else if ("skin_basic_widget".equals(attr.name)) {
            return getColor(SkinColorType.BASIC_WIDGET);
        } else if ("skin_tab".equals(attr.name)) {
            return getColor(SkinColorType.TAB);
        } else if ("skin_line".equals(attr.name)) {
            return getColor(SkinColorType.LINE);
        } else if ("skin_bold_line".equals(attr.name)) {
            return getColor(SkinColorType.BOLD_LINE);
        } else if ("skin_title".equals(attr.name)) {
            return getColor(SkinColorType.TITLE);
        } else if ("skin_playing_bar_progress".equals(attr.name)) {
            return getColor(SkinColorType.PLAYINGBAR_PROGRESS);
        }
        // Any other name is read directly from the app resources by resId. This needs context,
        // which comes from setContext or an earlier loadDefaultColors call.
        return context.getResources().getColor(attr.resId);
    }


    /**
     * Skin name the cached bitmap was decoded for. The placeholder start value makes the first
     * call normally take the decode branch.
     */
    private String currentSkinName = "initName";
    /**
     * Weak so the image can be reclaimed; it is decoded again when cleared or recycled.
     */
    private WeakReference<Bitmap> cachedBitmap;

    public Bitmap getCurrentBitmap() {
        Bitmap cachedBitmap = null;
        String nowSkinName = SkinSettings.getSkinPath();
        // For the same skin, the bitmap is reused unless it was collected or recycled. For a
        // different skin, the image is decoded again and the new name is remembered.
        if (currentSkinName.equals(nowSkinName)) {
            if (this.cachedBitmap == null || this.cachedBitmap.get() == null || this.cachedBitmap.get().isRecycled()) {
                this.cachedBitmap = new WeakReference<Bitmap>(BitmapUtil.decodeFile(SkinPaths.DIALOG_IMAGE));
            }
            // Can return null when decoding failed or the bitmap was reclaimed in between.
            cachedBitmap = this.cachedBitmap.get();
        } else {
            this.cachedBitmap = new WeakReference<Bitmap>(BitmapUtil.decodeFile(SkinPaths.DIALOG_IMAGE));
            currentSkinName = nowSkinName;
            cachedBitmap = this.cachedBitmap.get();
        }
        return cachedBitmap;
    }
}

package com.zaltatro.common.skinpro.skinmanager;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zaltatro.common.skinpro.attr.BaseSkinAttr;
import com.zaltatro.common.skinpro.color.SkinBackgroundType;
import com.zaltatro.common.skinpro.color.SkinColor;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.color.SkinKeys;
import com.zaltatro.common.skinpro.config.SkinPaths;
import com.zaltatro.common.skinpro.config.SkinSettings;
import com.zaltatro.common.skinpro.drawable.OverlayBitmapDrawable;
import com.zaltatro.common.skinpro.engine.SkinLoadManager;
import com.zaltatro.common.skinpro.watch.SkinColorCache;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;

/**
 * 皮肤管理类: holds the current skin package's Resources and answers every colour, drawable and
 * flag a widget asks for. A value the skin package lacks, or any value while no package is
 * loaded, comes from the app's own resource, which is the default skin.
 * <p>
 * init creates the loader; prepare loads the skin path saved by SkinSettings. When a load ends,
 * successfully or not, the skin-changed broadcast tells every activity's SkinEngine to refresh
 * its views. A failed load falls back to the default skin.
 */
public class SkinManager implements SkinLoadManager.SkinListener {

    /** Package name the skin packages' resources are built under, as SkinLoader reads them. */
    public static final String SKIN_PACKAGE = "com.zaltatro.android.skin";

    /** Must match the action SkinEngine registers and SkinChangedReceiver checks. */
    public static final String ACTION_SKIN_CHANGED = "action.com.kugou.android.skin.changed";

    private static final String DEFAULT_SKIN = "defalut_skin";

    private static SkinManager instance;

    private Context context;
    private SkinLoadManager loadManager;

    /** Null while the default skin is in use. */
    private volatile Resources skinResources;
    private volatile String skinPath;

    private final HashMap<SkinBackgroundType, OverlayBitmapDrawable> backgrounds =
            new HashMap<SkinBackgroundType, OverlayBitmapDrawable>();
    private final Rect backgroundBounds = new Rect();

    private SkinManager() {
    }

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (loadManager == null) {
            loadManager = new SkinLoadManager(this.context);
            loadManager.addListener(this);
        }
    }

    /**
     * Loads the saved skin. SkinSettings stores a path under SkinPaths.BACKUP_DIR without that
     * prefix, so a relative path is put back under it.
     */
    public void prepare() {
        String path = SkinSettings.getSkinPath();
        if (!path.startsWith("/")) {
            path = SkinPaths.BACKUP_DIR + path;
        }
        loadManager.loadSkin(path, false);
    }

    @Override
    public void onSkinLoaded(Resources theme, String path) {
        DebugLog.log("SkinEngine", "skin loaded@" + path);
        applySkin(theme, path);
    }

    /**
     * The package could not be loaded: the default skin takes over.
     */
    @Override
    public void onSkinPathChanged(String path) {
        DebugLog.log("SkinEngine", "skin failed, default skin@" + path);
        applySkin(null, null);
    }

    private void applySkin(Resources resources, String path) {
        synchronized (backgrounds) {
            skinResources = resources;
            skinPath = path;
            backgrounds.clear();
        }
        context.sendBroadcast(new Intent(ACTION_SKIN_CHANGED).setPackage(context.getPackageName()));
        // The colours of the new skin, for the support process (SkinWatcher reads them).
        if (path != null) {
            SkinColorCache.getInstance().saveConfig(path);
        }
    }

    /**
     * Path of the loaded skin package, or "defalut_skin" for the default skin.
     */
    public String getSkinName() {
        String path = skinPath;
        return (skinResources == null || TextUtils.isEmpty(path)) ? DEFAULT_SKIN : path;
    }

    private Resources appResources() {
        return context.getResources();
    }

    /**
     * Id of name in the skin package, or 0 when no skin is loaded or it lacks the entry.
     */
    private int skinId(String name, String type) {
        Resources res = skinResources;
        if (res == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        return res.getIdentifier(name, type, SKIN_PACKAGE);
    }

    public int getColor(SkinColorType type) {
        return getColor(type.getResName(), type.getDefaultColorId());
    }

    public int getColor(BaseSkinAttr attr) {
        return getColor(attr.name, attr.resId);
    }

    /**
     * The skin's colour called name, else the app's colour defaultId.
     */
    @SuppressWarnings("deprecation")
    public int getColor(String name, int defaultId) {
        Resources res = skinResources;
        int id = skinId(name, "color");
        if (id != 0) {
            try {
                return res.getColor(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return appResources().getColor(defaultId);
    }

    public ColorStateList getColorStateList(SkinColorType type) {
        return getColorStateList(type.getResName(), type.getDefaultColorId());
    }

    public ColorStateList getColorStateList(BaseSkinAttr attr) {
        return getColorStateList(attr.name, attr.resId);
    }

    /**
     * A colour state list (or plain colour) of the skin, else the app's resource defaultId.
     */
    @SuppressWarnings("deprecation")
    public ColorStateList getColorStateList(String name, int defaultId) {
        Resources res = skinResources;
        int id = skinId(name, "color");
        if (id == 0) {
            id = skinId(name, "drawable");
        }
        if (id != 0) {
            try {
                return res.getColorStateList(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return appResources().getColorStateList(defaultId);
    }

    public Drawable getDrawable(BaseSkinAttr attr) {
        return getDrawable(attr.name, attr.resId);
    }

    /**
     * The skin's drawable called name, else the app's drawable defaultId; when defaultId is 0,
     * the app's drawable of the same name, or null when there is none.
     */
    @SuppressWarnings("deprecation")
    public Drawable getDrawable(String name, int defaultId) {
        Resources res = skinResources;
        int id = skinId(name, "drawable");
        if (id != 0) {
            try {
                return res.getDrawable(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        if (defaultId == 0 && !TextUtils.isEmpty(name)) {
            defaultId = appResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        return defaultId == 0 ? null : appResources().getDrawable(defaultId);
    }

    /**
     * The skin's boolean called name, else the app's boolean defaultId.
     */
    public boolean getBoolean(String name, int defaultId) {
        Boolean value = skinBoolean(name);
        return value != null ? value : appResources().getBoolean(defaultId);
    }

    private Boolean skinBoolean(String name) {
        Resources res = skinResources;
        int id = skinId(name, "bool");
        if (id != 0) {
            try {
                return res.getBoolean(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Whether the skin turns the switch key on ("skin_switch_a", "skin_switch_b"); off when the
     * skin does not say.
     */
    public boolean isSwitchOn(SkinKeys key) {
        Boolean value = skinBoolean("skin_switch_" + key.name().toLowerCase());
        return value != null && value;
    }

    /**
     * Whether the element is drawn in its deep-skin form; follows the skin's deep flag.
     */
    public boolean isDeepSkin(SkinColor key) {
        return SkinSettings.isDeepSkin();
    }

    public ColorFilter getColorFilter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public ColorFilter createColorFilter(int color) {
        return getColorFilter(color);
    }

    /**
     * The shared main or menu background. A skin without its own menu background uses the main
     * one; a custom skin gets its overlay alpha.
     */
    public OverlayBitmapDrawable getBackgroundDrawable(SkinBackgroundType type) {
        synchronized (backgrounds) {
            OverlayBitmapDrawable drawable = backgrounds.get(type);
            if (drawable == null) {
                Drawable source = getDrawable(type.getResName(), 0);
                if (!(source instanceof BitmapDrawable)) {
                    source = getDrawable(SkinBackgroundType.MAIN.getResName(), 0);
                }
                Bitmap bitmap = source instanceof BitmapDrawable ? ((BitmapDrawable) source).getBitmap()
                        : Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                drawable = new OverlayBitmapDrawable(bitmap, false);
                if (SkinSettings.isCustomSkin()) {
                    try {
                        drawable.setOverlayAlpha(Integer.parseInt(SkinSettings.getCustomSkinAlpha()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (!backgroundBounds.isEmpty()) {
                    drawable.updateRects(backgroundBounds);
                }
                backgrounds.put(type, drawable);
            }
            return drawable;
        }
    }

    /**
     * Bounds a background was last drawn in; backgrounds made later start with them.
     */
    public void updateBackgroundBounds(int left, int top, int right, int bottom) {
        synchronized (backgrounds) {
            backgroundBounds.set(left, top, right, bottom);
        }
    }
}

package net.jaltador.small;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import net.jaltador.small.internal.UriRouter;

import java.lang.reflect.Method;
import java.util.Set;

/**
 * Class {@link Small} represent the Runtime Environment for plugin applications.
 */
public final class Small {

    /**
     * Interface definition for notifications during {@link #loadPluginAsync(PluginApp, LoadListener)}.
     */
    public interface LoadListener {

        /**
         * Called when loading was finished.
         */
        void onLoadSuccess();

        /**
         * Called when occurs some error in loading.
         */
        void onLoadFailure();
    }

    private static Context context = null;


    private static int versionCode;

    /**
     * Get the application context.
     */
    public static Context getContext() {
        // Resolved lazily by reflection and cached. Failures are swallowed, so this may still
        // return null.
        if (context == null) {
            // Retrieve context by ActivityThread
            try {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Method method = activityThreadClass.getMethod("currentApplication");
                context = (Context) method.invoke(null, (Object[]) null);
            } catch (Exception e) {}
        }
        return context;
    }

    private static String defaultName = "";

    /**
     * Sets the application context that loading a plugin needs.
     */
    public static void preSetUp(Application application) {
        context = application;
    }

    /**
     * Load and install a plugin synchronously.
     *
     * @param app the plugin to be load
     * @return {@code true} if installed successfully.
     */
    public static synchronized boolean loadPlugin(PluginApp app) {
        // Checks the field rather than getContext(), so it passes once the field is set, including
        // by an earlier getContext() call.
        if (context == null) {
            throw new UnsupportedOperationException("Please call 'Small.preSetUp' in your application first");
        }

        return Bundle2.loadBundle(app, null);
    }

    /**
     * Load and install a plugin. This method is asynchronous.
     *
     * @param app the plugin to be load
     * @param listener the listener be used to notify
     */
    public static void loadPluginAsync(PluginApp app, LoadListener listener) {
        if (context == null) {
            throw new UnsupportedOperationException("Please call 'Small.preSetUp' in your application first");
        }

        Bundle2.loadBundle(app, listener);
    }

    /**
     * Get the version of plugin has been installed
     *
     * @return 0 if no version installed
     */
    public static int getPluginVersion(PluginApp app) {
        // Keyed by package name. Gives 0 when nothing is stored or no context is available.
        int version = 0;
        if (getContext() != null) {
            SharedPreferences sharedPrefs = getContext().getSharedPreferences(
                    "net.jaltador.small.app-versions", Context.MODE_PRIVATE);
            version = sharedPrefs.getInt(app.getPackageName(), 0);
        }
        return version;
    }

    /**
     * 是否在黑名单中
     */
    public static boolean isBlacklisted(PluginApp app, int patchVersionCode) {
        boolean blacklisted = false;

        SharedPreferences sharedPrefs = getContext().getSharedPreferences("net.jaltador.small.app-blacklist", Context.MODE_PRIVATE);
        // Holds a set of blacklisted patch version strings per package name.
        Set<String> bundles = sharedPrefs.getStringSet(app.getPackageName(), null);

        if (bundles != null) {
            String item = String.valueOf(patchVersionCode);
            blacklisted = bundles.contains(item);
        }
        return blacklisted;
    }

    /**
     * 获得当前基准版本号，用于判断最新补丁文件是否有效
     */
    public static int getHostVersion() {
        // Gives 0 when unset. findLatestPatch deletes any patch whose base part differs from this
        // value.
        SharedPreferences sp = getContext().getSharedPreferences("net.jaltador.net.jaltador.small", Context.MODE_PRIVATE);
        return sp.getInt("version", 0);
    }

    /**
     * 是否回滚
     */
    public static boolean isRolledBack(PluginApp app) {
        SharedPreferences sp = getContext().getSharedPreferences("net.jaltador.net.jaltador.small", Context.MODE_PRIVATE);
        // Holds a single plugin name. A match disables every patch of that plugin.
        String crashName = sp.getString("rollback", "");
        return crashName.equals(app.getPluginName());
    }

    public static void setLastModified(String app, long modified) {
        SharedPreferences sharedPrefs = getContext().getSharedPreferences("net.jaltador.small.app-modifies", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong(app, modified);
        // commit() writes synchronously and blocks the caller until done.
        editor.commit();
    }

    /**
     * 获取最后修改时间
     */
    public static long getLastModified(String app) {
        SharedPreferences sharedPrefs = getContext().getSharedPreferences("net.jaltador.small.app-modifies", Context.MODE_PRIVATE);
        return sharedPrefs !=null ? sharedPrefs.getLong(app, 0) : 0;
    }

    /**
     * 设置插件升级状态
     */
    public static void setUpgraded(String app, boolean upgraded) {
        SharedPreferences sharedPrefs = getContext().getSharedPreferences("net.jaltador.small.app-upgrades", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(app, upgraded);
        editor.commit();
    }

    /**
     * 获取插件是否已经更新
     */
    public static boolean isUpgraded(String app) {
        SharedPreferences shPref = getContext().getSharedPreferences("net.jaltador.small.app-upgrades", Context.MODE_PRIVATE);
        return shPref !=null ? shPref.getBoolean(app, false) : false;
    }

    /**
     * 打开scheme
     * @param uri
     * @param context
     */
    public static void dispatchUri(Uri uri, Context context) {
        String scheme = uri.getScheme();
        // http, https and file always go to bundles. Other schemes go to bundles only when
        // UriRouter cannot open them. The uri must have a scheme.
        if ((scheme.equals("http") || scheme.equals("https") || scheme.equals("file"))
                ||
                !UriRouter.canOpen(uri, context)) {
            Bundle2 bundle = Bundle2.findBundle(uri);
            if (bundle != null) {
                bundle.launch(context);
            }
        } else {
            UriRouter.open(uri, context);
        }
    }

    /**
     * Get the uri passed as query extra to a launched activity.
     *
     * @param activity the launched activity
     * @return the uri, or null if none was passed
     */
    public static Uri getBundleUri(Activity activity) {
        Uri uri = null;
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            // The query extra is parsed as a whole uri, which isFullscreen then reads for
            // _fullscreen.
            String query = extras.getString("net.jaltador.small-query");
            if (query != null) {
                uri = Uri.parse(query);
            }

        }
        return uri;
    }

    public static int getVersionCode() {
        return versionCode;
    }
}

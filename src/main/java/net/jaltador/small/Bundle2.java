/*
 * Keeps a process-wide registry of plugin bundles and routes URIs to them. Loading a PluginApp
 * builds a Bundle2 through BundleFactory, either on the calling thread or on a BundleLoader
 * thread. The bundle is added to the shared bundles list under the Bundle2.class lock, and
 * resolveLauncher picks the first BundleLauncher whose tryLaunch accepts it; async results come
 * back as messages to BundleHandler. findBundle later matches a URI against registered bundles by
 * prefix and path map, or builds a throwaway web bundle for any URI with a scheme, and launch
 * hands the bundle to its launcher. Each native plugin's so file sits in the app's lib directory
 * and can be overridden by the newest matching patch file.
 */
package net.jaltador.small;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import net.jaltador.small.internal.BundleParser;
import net.jaltador.small.internal.PatchStorage;
import net.jaltador.small.webkit.WebManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A bundle represents a plugin module backed by a dynamic library (eg. `libfoo.so`),
 * or a web application resolved from an uri with a scheme.
 *
 * @see {@link #loadBundle(PluginApp, Small.LoadListener)}
 * @see {@link #findBundle(Uri)}
 * @see {@link #resolveLauncher()}
 */
public class Bundle2 {

    /**
     * Candidate launchers, tried in order by resolveLauncher; while this is null, resolveLauncher
     * reports success without choosing any launcher.
     */
    private static List<BundleLauncher> launchers = null;
    /**
     * Registry of loaded bundles; every access shown here holds the Bundle2.class monitor, which
     * is also the lock of the synchronized static loadBundle.
     */
    private static List<Bundle2> bundles = new ArrayList<Bundle2>();

    /**
     * Launcher chosen for this bundle; launch does nothing while it is null.
     */
    private BundleLauncher launcher = null;

    //-----------------------------
    // Static utilities
    //-----------------------------

    private static File cacheDir = null;
    private static String sourceName = null;

    private static boolean initialized = false;

    /**
     * True only while an async load is pending: loadBundle sets loader, and BundleHandler clears
     * it on the success or failure message.
     */
    protected static Boolean isLoading() {
        return loader != null;
    }

    /**
     *   根据url查找bundle
     */
    protected static Bundle2 findBundle(Uri uri) {
        // The first registered bundle whose matchUri succeeds decides the result, so a matching
        // but invisible bundle yields null instead of falling through to the web case.
        synchronized (Bundle2.class) {
            if (bundles != null) {
                for (Bundle2 bundle : bundles) {
                    if (bundle.matchUri(uri)) {
                        return bundle.visible ? bundle : null;
                    }
                }
            }
        }

        // With no registered match, any URI that has a scheme becomes a new, unregistered web
        // bundle; a URI without a scheme returns null.
        Bundle2 bundle = null;
        String scheme = uri.getScheme();
        if (scheme != null) { // Web application
            bundle = new Bundle2();
            try {
                // On a malformed URL the bundle is still returned, with url left null.
                bundle.url = new URL(uri.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // resolveLauncher runs before launcher is set, so it may pick one from launchers, but
            // the WebPlugin assigned next replaces it and receives onReleased.
            bundle.resolveLauncher();
            bundle.setQuery(uri.getEncodedQuery());
            bundle.launcher = new WebPlugin();
            bundle.launcher.onReleased(bundle);
        }
        return bundle;
    }

    private String prefix;
    private HashMap<String, String> pathMap;
    private URL url;
    private Intent intent;
    private String path;
    private String query;
    private String packageName;

    /**
     * Match the uri with the prefix of this bundle. The remaining path is looked up in the
     * path map, and a query appended to the mapped path is merged into the uri's query.
     *
     * @param uri which to be dispatched
     * @return true if the uri matches this bundle
     */
    private Boolean matchUri(Uri uri) {
        Boolean match = false;
        String aurl = uri.toString();
        if (prefix != null && aurl.startsWith(prefix)) {
            String suffix = aurl.substring(prefix.length());
            String query = uri.getQuery();
            if (query != null) {
                /* Strip the query if has */
                suffix = suffix.substring(0, suffix.length() - query.length() - 1);
            }
            // An empty suffix (the uri is just the prefix, optionally with a query) matches with
            // path "" and skips the path map.
            String thePath = suffix.equals("") ? suffix : null;
            if (thePath == null) {
                for (String key : pathMap.keySet()) {
                    if (key.equals(suffix)) {
                        thePath = pathMap.get(key);
                    }

                    if (thePath != null) break;
                }

                // With no equal key the uri does not match, and path and query keep their previous
                // values.
                if (thePath == null) return false;

                int i = thePath.indexOf("?");
                // Continuing the example, if "/home" maps to "/main?tab=foo", the query becomes
                // "x=1&tab=foo" and the path "/main"; the check is > 0, so a '?' at index 0 stays
                // in the path.
                if (i > 0) {
                    /* Append query in path, eg. <data path="/home?tab=foo" /> */
                    if (query != null) {
                        query = query + "&" + thePath.substring(i + 1);
                    } else {
                        query = thePath.substring(i + 1);
                    }
                    thePath = thePath.substring(0, i);
                }
            }

            // path and query are overwritten on each successful match, so a launch right after
            // findBundle sees the values from the latest dispatched uri.
            path = thePath;
            this.query = query;
            match = true;
        }
        return match;
    }

    //----------------------------
    // Bundle URL
    //----------------------------
    protected URL getUrl() {
        return url;
    }

    //-------------------------------
    // Load plugin utilities
    //-------------------------------

    private static BundleLoader loader;
    private static BundleHandler handler;

    /**
     *  解析bundle目标，实际调用子类bundlelauncher的accpect方法，判断plugin是否有效
     * @return true，有效；false，invalid
     */
    public boolean resolveLauncher() {
        // An explicit intent or an already chosen launcher counts as resolved, without consulting
        // launchers again.
        if (intent != null) return true;
        if (launcher != null) return true;
        if (launchers == null) return true;

        // The first launcher whose tryLaunch accepts wins; tryLaunch also runs its onAccepted
        // hook, so later launchers are never asked.
        for (BundleLauncher l : launchers) {
            if (l.tryLaunch(this)) {
                launcher = l;
                return true;
            }
        }

        return false;
    }

    protected void launch(Context context) {
        if (launcher != null) {
            launcher.launch(this, context);
        }
    }

    protected Intent getIntent() {
        return intent;
    }

    /**
     * 设置plugin 入口
     * @param intent
     */
    protected void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     *  获取bundle对应的包名
     */
    protected String getPackageName() {
        return packageName;
    }

    protected void setUrl(URL url) {
        this.url = url;
    }

    /**
     * Delivers async load results on the looper picked in loadBundle. Messages 1 and 2 report
     * success or failure once, then drop the listener and the static loader and handler so a new
     * load can start; message 100 forwards a URL string to WebManager.
     */
    private static class BundleHandler extends Handler {

        private Small.LoadListener listener;

        public BundleHandler(Looper looper, Small.LoadListener listener) {
            super(looper);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (listener != null) {
                        listener.onLoadSuccess();
                    }
                    listener = null;
                    loader = null;
                    handler = null;
                    break;
                case 2:
                    if (listener != null) {
                        listener.onLoadFailure();
                    }
                    listener = null;
                    loader = null;
                    handler = null;
                    break;
                case 100:
                    String url = (String) msg.obj;
                    WebManager.getInstance().sendUrl(url);
                    break;
            }
        }
    }

    /**
     * Posts through the handler of the pending async load, so it needs a load in progress; the URL
     * then reaches WebManager on that handler's looper.
     */
    protected static void sendUrl(String url) {
        handler.obtainMessage(100, url).sendToTarget();
    }

    //----------------------------
    // Bundle so library
    //----------------------------

    public static String getLibDir() {
        // The constructor joins this directory with lib<pluginName>.so to locate the built-in
        // library.
        return Small.getContext().getApplicationInfo().dataDir
                + "/lib/";
    }

    private File soFile = null;
    private File patchFile = null;

    public File getSoFile() {
        return soFile;
    }

    /**
     * 获取对应的修复的so文件
     */
    public File getPatchFile() {
        return patchFile;
    }

    protected String getQuery() {
        return query;
    }

    protected void setQuery(String query) {
        this.query = query;
    }

    protected String getPath() {
        return path;
    }

    //-------------------------------
    // Plugin specification
    //-------------------------------

    private boolean active = true;
    /**
     * Hidden bundles still match URIs, but findBundle returns null for them; SoLauncher clears
     * this flag when signature verification fails.
     */
    private boolean visible = true;
    private boolean loaded = false;

    /**
     * 插件是否可用（active且visible）
     */
    protected boolean isEnabled() {
        return active && visible;
    }

    protected void setActive(boolean active) {
        this.active = active;
    }

    private String entrance = null;

    protected String getEntrance() {
        return entrance;
    }

    protected void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    // Info
    private BundleParser parser;

    /**
     * 设置解析器
     * @param parser
     */
    protected void setParser(BundleParser parser) {
        this.parser = parser;
    }

    //-------------------------------
    // Object APIs
    //-------------------------------

    public Bundle2() {
    }

    public Bundle2(PluginApp app) {
        // For MODULEFM this gives <dataDir>/lib/libmodulefm.so; packageName falls back to the host
        // app's package when the plugin's is empty.
        String name = "lib" + app.getPluginName() + ".so";

        soFile = new File(getLibDir(), name);
        patchFile = findLatestPatch(app);
        packageName = app.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            packageName = Small.getContext().getPackageName();
        }
    }

    /**
     * Scans the patch directory for this plugin's files and returns the one with the highest patch
     * number built for the current host version, or null if none qualifies.
     */
    private File findLatestPatch(PluginApp app) {
        File patchFolder = PatchStorage.getPatchDir();
        File latest = null;
        int latestVersion = -1;
        int baseVersion = Small.getHostVersion();
        // Patch names are expected as name_base_patch followed by a four-character extension.
        // Example: "modulefm_120_3.zip" gives base 120 and patch 3. Only files whose name starts
        // with the plugin name and '_' are parsed.
        for (File file : patchFolder.listFiles()) {
            String fileName = file.getName();
            if (!fileName.startsWith(app.getPluginName() + "_")) {
                continue;
            }
            // After the extension is cut off, index 1 of the "_" split is the base version and
            // index 2 the patch number.
            int plength = fileName.length() - 4;
            fileName = fileName.substring(0, plength);
            int version = Integer.valueOf(fileName.split("_")[1]);
            // Patches built against another host version are deleted from disk, not merely
            // skipped.
            if (version != baseVersion) {
                //基准版本和当前基准版本不一致，直接删除
                file.delete();
                continue;
            }
            int patchVersion = Integer.valueOf(fileName.split("_")[2]);
            // While the plugin is rolled back no patch is chosen at all; a blacklisted number is
            // passed over for lower ones, and with the strict > the first listed file wins a tie.
            if (patchVersion > latestVersion && !Small.isRolledBack(app) &&
                    !Small.isBlacklisted(app, patchVersion)) {
                latestVersion = patchVersion;
                latest = file;
            }
        }
        return latest;
    }

    //-------------------------------
    // Load bundle
    //-------------------------------

    /**
     *  安装Plugin
     * @return true，成功
     */
    public static synchronized boolean loadBundle(PluginApp app, Small.LoadListener listener) {
        DebugLog.logDebug("Plugin", "loadBundle " + app.getPluginName());
        boolean ret;
        // Without a listener the bundle is created and resolved on the calling thread; the result
        // is true whenever a bundle was created, even if no launcher accepts it.
        if (listener == null) {
            Bundle2 bundle = BundleFactory.createBundle(app);
            if (bundle != null) {
                if (!bundles.contains(bundle)) {
                    bundles.add(bundle);
                }
                bundle.resolveLauncher();
                ret = true;
            } else {
                ret = false;
            }
        } else { // Load async
            // Only one async load runs at a time: a call while loader is set returns true without
            // loading its app or keeping its listener.
            if (loader == null) {
                loader = new BundleLoader(app);
                // The handler binds to the calling thread's looper, so results are delivered on
                // this thread; a calling thread without a looper gets them on the main thread.
                Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
                handler = new BundleHandler(looper, listener);
                // The thread starts only after handler is assigned, because run posts its result
                // through the static handler.
                loader.start();
            }
            ret = true;
        }

        return ret;
    }

    private static class BundleLoader extends Thread {
        PluginApp plugin;

        public BundleLoader(PluginApp app) {
            plugin = app;
        }

        @Override
        public void run() {
            // The bundle is created off the caller's thread and resolveLauncher runs outside the
            // lock; a null bundle or a rejected launcher reports failure (message 2).
            Bundle2 bundle = BundleFactory.createBundle(plugin);
            synchronized (Bundle2.class) {
                if (bundle != null && !bundles.contains(bundle)) {
                    bundles.add(bundle);
                }
            }

            boolean valid = bundle != null && bundle.resolveLauncher();
            if (valid) {
                handler.obtainMessage(1).sendToTarget();
            } else {
                handler.obtainMessage(2).sendToTarget();
            }
        }
    }
}

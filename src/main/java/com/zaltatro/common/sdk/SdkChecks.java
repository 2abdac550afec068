/*
 * Holds a loaded flag per module and loads optional jar modules on demand through DexLoader.
 */
package com.zaltatro.common.sdk;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dex.DexLoader;

public class SdkChecks {
    public static boolean cmmusicLoaded = false;

    public static boolean qqLoaded = false;

    public static boolean weiboLoaded = false;

    public static boolean wechatLoaded = false;

    public static boolean wandoujiaLoaded = false;

    public static boolean ktvLoaded = false;

    public static boolean payLoaded = false;

    private static boolean isJarLoaded(String moduleName) {
        // Returns DexLoader's loadModule result for the name, using the application context.
        DexLoader loader = DexLoader.getInstance(KGCommonApplication.getAppContext());
        return loader.loadModule(moduleName);
    }

    public static void loadCmmusicJar() {
        // A true flag short-circuits, so a successful load happens at most once. A false result or
        // an exception leaves the flag false, and the next call tries again.
        if (cmmusicLoaded) {
            return;
        }
        try {
            cmmusicLoaded = isJarLoaded("CMMUSIC_LIGHTWEIGHT_1_7_2");
        } catch (Exception e) {
            cmmusicLoaded = false;
            e.printStackTrace();
        }
    }

    public static void loadWandoujiaJar() {
        if (wandoujiaLoaded) {
            return;
        }
        try {
            // Same once-on-success pattern as loadCmmusicJar.
            wandoujiaLoaded = isJarLoaded("WANDOUJIAUPGRADESDK");
        } catch (Exception e) {
            wandoujiaLoaded = false;
            e.printStackTrace();
        }
    }

    public static void preloadWeibo() {

    }

    public static void preloadWechat() {

    }

}

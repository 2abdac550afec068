/*
 * Fixed list of the host's plugins, each carrying a plugin name, a package name and an id string.
 * The plugin name drives file lookup: Bundle2 builds lib<name>.so from it and matches patch files
 * that start with it.
 */
package net.jaltador.small;

import java.util.Locale;

public enum PluginApp {

    /**
     * 插件名字，apk包名，插件id
     */
    MODULEDLNA("moduledlna", "com.zaltatro.dlna", "0"),
    ANDROIDFANXING("androidfanxing", "com.zaltatro.fanxing", "9"),
    MODULEGAME("modulegame", "com.zaltatro.game", "8"),
    ANDROIDKTV("androidktv", "com.zaltatro.ktv", "4"),
    MODULEFM("modulefm", "com.zaltatro.fm", "5"),
    MODULERINGTONE("moduleringtone", "com.zaltatro.ringtone", "2"),
    MODULETRANSFER("moduletransfer", "com.zaltatro.transfer", "3"),
    MODULENETWORKTEST("modulenetworktest", "com.zaltatro.networktest", "6");


    private String pluginName;
    private String packageName;
    private String appId;

    PluginApp(String type, String apkName, String appId1) {
        pluginName = type;
        packageName = apkName;
        appId = appId1;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Upper-cases with Locale.ROOT, so "modulefm" gives MODULEFM; a name with no matching constant
     * makes valueOf throw IllegalArgumentException.
     */
    public static PluginApp fromPluginName(String type) {
        String typeUpper = type.toUpperCase(Locale.ROOT);
        return PluginApp.valueOf(typeUpper);
    }

    @Override
    public String toString() {
        return pluginName;
    }
}

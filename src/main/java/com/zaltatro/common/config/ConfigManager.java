/*
 * Keeps one process-wide table of string settings: reload fills it from a JSON asset and then from
 * a JSON file in the app's files folder, where a key read later replaces the same key read
 * earlier, and put stores separate overrides that getConfig checks first. The constructor calls
 * reload, so the first getInstance call reads both sources. All typed getters go through getConfig
 * and turn a missing or unreadable value into 0 or false instead of throwing. reload, put and
 * getConfig are synchronized on the instance, so a reader never sees the table half refilled.
 */
package com.zaltatro.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the settings and server URLs the program reads: the defaults shipped in the assets
 * (config_network.json), overlaid by the config file that ConfigUpdater saves from the server,
 * overlaid by what was put at run time.
 */
public class ConfigManager {

    private static final String DEFAULT_CONFIG_ASSET = "config_network.json";
    private static final String CONFIG_FILE = "config.json";

    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile ConfigManager sInstance;

    private final Map<String, String> values = new HashMap<String, String>();
    /**
     * Run-time overrides. reload never clears them, so they outlast a reload of the files.
     */
    private final Map<String, String> puts = new HashMap<String, String>();

    private ConfigManager() {
        reload();
    }

    public static ConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (ConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new ConfigManager();
                }
            }
        }
        return sInstance;
    }

    private static Context context() {
        return KGCommonApplication.getAppContext();
    }

    public File getConfigFile() {
        return new File(context().getFilesDir(), CONFIG_FILE);
    }

    public File getConfigTempFile() {
        return new File(context().getFilesDir(), CONFIG_FILE + ".tmp");
    }

    /** Reads the defaults and the saved config file again. */
    public synchronized void reload() {
        // Cleared first so that a key dropped from the saved file falls back to its asset default
        // instead of keeping its old value.
        values.clear();
        try {
            merge(context().getAssets().open(DEFAULT_CONFIG_ASSET));
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = getConfigFile();
        if (file.exists()) {
            // A failure in either source is printed and skipped, so the keys from the other source
            // stay in place.
            try {
                merge(new FileInputStream(file));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void merge(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        // The whole text is parsed before any key is stored, so a malformed source adds no keys. A
        // nested object or array is stored as its JSON text through toString.
        JSONObject json = new JSONObject(out.toString("UTF-8"));
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, json.get(key).toString());
        }
    }

    public synchronized void put(ConfigKey key, String value) {
        puts.put(key.key, value);
    }

    public synchronized String getConfig(ConfigKey key) {
        if (puts.containsKey(key.key)) {
            return puts.get(key.key);
        }
        return values.get(key.key);
    }

    public String getString(ConfigKey key) {
        return getConfig(key);
    }

    public String getConfigValue(ConfigKey key) {
        return getConfig(key);
    }

    public String getValue(ConfigKey key) {
        return getConfig(key);
    }

    public int getInt(ConfigKey key) {
        // Narrowed from long, so values outside int range wrap: "4294967297" parses to 4294967297
        // and becomes 1.
        return (int) getLong(key);
    }

    public int getConfigAsInt(ConfigKey key) {
        return getInt(key);
    }

    public long getLong(ConfigKey key) {
        String value = getConfig(key);
        try {
            // Surrounding spaces are trimmed. Null, empty or non-numeric text gives 0, so a stored
            // 0 looks the same as an absent key.
            return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public float getFloat(ConfigKey key) {
        String value = getConfig(key);
        try {
            return TextUtils.isEmpty(value) ? 0 : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "1" or "true" is on. */
    public boolean getBoolean(ConfigKey key) {
        String value = getConfig(key);
        // Null, or any other text such as "yes" or "2", reads as false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public boolean isEnabled(ConfigKey key) {
        return getBoolean(key);
    }
}

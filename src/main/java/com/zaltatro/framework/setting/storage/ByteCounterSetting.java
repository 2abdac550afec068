package com.zaltatro.framework.setting.storage;

import android.content.Context;
import android.text.format.Formatter;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.preferences.provider.PrefBundle;
import com.zaltatro.common.utils.AppInfoUtils;

/**
 * Singleton preference store "bytecounter" holding per-network byte counters ("wifi", "2G", "3G",
 * "4G", "unknown") and the time they were last reset.
 */
public class ByteCounterSetting extends PreferenceStore {
    private static ByteCounterSetting instance = null;

    private ByteCounterSetting(String instanceName) {
        super(instanceName);
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public synchronized static ByteCounterSetting getInstance() {
        if (instance == null) {
            instance = new ByteCounterSetting("bytecounter");
        }

        return instance;
    }

    public boolean saveUpdateTime() {
        String datetime = AppInfoUtils.formatDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
        return putString("datetime", datetime);
    }

    public String getSavedDateTime() {
        return getString("datetime", "");
    }

    public void resetCounters() {
        PrefBundle values = new PrefBundle();
        values.putInt("wifi", 0);
        values.putInt("2G", 0);
        values.putInt("3G", 0);
        values.putInt("4G", 0);
        values.putInt("unknown", 0);
        // All five counters go in one bundle so they are zeroed together, then the reset time is
        // stamped.
        putAll(values);

        saveUpdateTime();
    }

    public String getFormattedBytes(String prefName) {
        // A key never written reads as 0, which formats as zero bytes.
        final long bytes = getLong(prefName, 0L);
        Context applicationContext = KGCommonApplication.getAppContext();
        return Formatter.formatFileSize(applicationContext, bytes);
    }

    public long getBytes(String prefName) {
        return getLong(prefName, 0L);
    }

    public boolean setBytes(String prefName, long bytes) {
        return putLong(prefName, bytes);
    }
}

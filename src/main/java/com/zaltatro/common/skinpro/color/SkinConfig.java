/*
 * Carries the inputs for one SkinLoader run: the skin package path, the files directory that holds
 * the skin folder, the display metrics and configuration used to build the skin Resources, the
 * result listener, and the custom-skin flag. It is a plain holder with no checks. The listener in
 * particular is called without a null check, so it must be set before the run.
 */
package com.zaltatro.common.skinpro.color;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class SkinConfig {
    private Configuration configuration;
    private String path;
    private String filesDir;
    private DisplayMetrics metrics;
    private SkinLoader.Listener listener;
    /**
     * When true, the loader checks the stored custom skin version and copies the custom background
     * images before loading.
     */
    private boolean customTask;

    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public SkinLoader.Listener getListener() {
        return listener;
    }
    public void setListener(SkinLoader.Listener listener) {
        this.listener = listener;
    }
    public DisplayMetrics getMetrics() {
        return metrics;
    }
    public void setMetrics(DisplayMetrics metrics) {
        this.metrics = metrics;
    }
    public Configuration getConfiguration() {
        return configuration;
    }
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }
    public String getFilesDir() {
        return filesDir;
    }
    public void setFilesDir(String filesDir) {
        this.filesDir = filesDir;
    }
    public boolean isCustomTask() {
        return customTask;
    }
    public void setCustomTask(boolean customTask) {
        this.customTask = customTask;
    }
}

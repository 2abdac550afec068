/*
 * Shared state for both sdcard delegates: the current and previous roots and a listener list.
 * Subclasses set the root in init; on a change they set previousRootPath first and then call
 * notifyListeners, which passes every listener the new and the old root.
 */
package com.zaltatro.common.constant;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.preferences.SdcardPreferences;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public abstract class SdcardMgrBase {
    private static String logTag = "IKGSDcardMgr";
    private final List<SdcardChangeListener> listeners = new ArrayList<>();
    protected String currentRootPath;
    protected String previousRootPath = "";

    // Loads the saved sdcard root, falling back to the external storage directory.
    protected void init(Context context) {
        DebugLog.logInfo(logTag, "init begin " + this.currentRootPath);
        this.currentRootPath = SdcardPreferences.getSdcardRootPath("");
        DebugLog.logInfo(logTag, "init1 " + this.currentRootPath);
        if (TextUtils.isEmpty(this.currentRootPath)) {
            this.currentRootPath = StoragePaths.ExternalRoot;
        }
        DebugLog.logInfo(logTag, "init2 " + this.currentRootPath);
    }

    public interface SdcardChangeListener {
        void onSdcardChanged(String newSdcard, String oldSdcard);
    }

    public String getCurrentRootPath() {
        return this.currentRootPath;
    }

    public ArrayList<String> getAvailableSdcardPaths() {
        return DownloadPathResolver.getInstance().getScanRoots();
    }

    /**
     * Concatenates root and path without adding a separator, e.g. /sdcard and /music give
     * /sdcard/music; a null path is logged and returns null.
     */
    public String resolvePath(String path) {
        String resolved;
        if (path != null) {
            resolved = this.currentRootPath + path;
        } else {
            DebugLog.logError(logTag, "getCurrentSDcardPath failed path " + path);
            resolved = null;
        }
        return resolved;
    }

    public boolean addListener(SdcardChangeListener listener) {
        boolean success;
        // Rejects null and any listener already present by equals, so a listener registered twice
        // is still called once per change.
        if (listener != null && !this.listeners.contains(listener)) {
            success = this.listeners.add(listener);
        } else {
            success = false;
        }
        return success;
    }

    protected void notifyListeners() {
        for (SdcardChangeListener l : this.listeners) {
            // Listeners run on the caller's thread in registration order.
            if (l != null){
                l.onSdcardChanged(this.currentRootPath, this.previousRootPath);
            }
        }
    }
}

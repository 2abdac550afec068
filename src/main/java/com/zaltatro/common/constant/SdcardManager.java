/*
 * Process-wide access point for the current sdcard root. The first getInstance call picks a
 * delegate once, foreground or support by KGCommonApplication.isForeground, and the static resolve
 * and root helpers all go through it. Callers must run init() once to load the root. The support
 * delegate keeps the saved root, persists switches and publishes the root as a sticky broadcast;
 * the foreground delegate listens for that broadcast and adopts the root. Both report each change
 * to their listeners with the new and old roots.
 */
package com.zaltatro.common.constant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.preferences.SdcardPreferences;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

public class SdcardManager {
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly constructed manager.
     */
    private static volatile SdcardManager instance = null;

    /**
     * Final and chosen once in the constructor, so a manager created in the foreground keeps the
     * foreground delegate for its whole life.
     */
    public final SdcardMgrBase delegate;

    public SdcardManager() {
        if (KGCommonApplication.isForeground())
            this.delegate = new SdcardMgrForeground();
        else
            this.delegate = new SdcardMgrSupport();
    }

    /**
     * Loads the current root through the delegate with the application context; resolve and root
     * calls made before this see a root that is still null.
     */
    public void init() {
        this.delegate.init(KGCommonApplication.getAppContext());
    }

    /**
     * Casts without checking, so it throws ClassCastException when the delegate is the foreground
     * one; only call it where the manager was built outside the foreground.
     */
    public SdcardMgrSupport getSupportSdcardMgr() {
        return (SdcardMgrSupport) this.delegate;
    }

    public boolean addListener(SdcardMgrBase.SdcardChangeListener listener) {
        return this.delegate.addListener(listener);
    }

    private String resolvePathInDelegate(String relativePath) {
        return this.delegate.resolvePath(relativePath);
    }

    /**
     * Prepends the current root to relativePath, e.g. root /storage/emulated/0 and /music/ give
     * /storage/emulated/0/music/; a null relativePath yields null.
     */
    public static String resolveCurrentPath(String relativePath) {
        return getInstance().resolvePathInDelegate(relativePath);

    }

    /**
     * Same result as resolveCurrentPath; getAbsolutePath below is a third name for it.
     */
    public static String resolvePath(String relativePath) {
        return resolveCurrentPath(relativePath);
    }

    public static String getAbsolutePath(String relativePath) {
        return resolveCurrentPath(relativePath);
    }

    /**
     * Plain concatenation with no separator added, so the caller supplies the slash: /a/ and b.mp3
     * give /a/b.mp3. Returns null when either part is null or empty.
     */
    public static String joinPath(String parentPath, String relativePath) {
        String result;
        if ((TextUtils.isEmpty(parentPath)) || (TextUtils.isEmpty(relativePath)))
            result = null;
        else
            result = parentPath + relativePath;

        return result;
    }

    private String getDelegateRootPath() {
        return this.delegate.getCurrentRootPath();
    }

    /**
     * The returned root changes after a switch, so a copy held by a caller goes stale on the next
     * sdcard change.
     */
    public static String getCurrentRootPath() {
        return getInstance().getDelegateRootPath();
    }

    public ArrayList<String> getAvailableSdcardPaths() {
        return this.delegate.getAvailableSdcardPaths();
    }

    public static SdcardManager getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two managers.
            synchronized (SdcardManager.class) {

                if (instance == null) {
                    instance = new SdcardManager();
                }
            }
        }
        return instance;
    }

    /**
     * Delegate for the foreground process: it never saves the root itself and only adopts roots
     * announced by the support delegate.
     */
    public class SdcardMgrForeground
            extends SdcardMgrBase {
        final SdcardSwitchReceiver switchReceiver = new SdcardSwitchReceiver();

        @Override
        protected void init(Context context) {
            DebugLog.logInfo("KGSDcardMgrDelegate::SDcardMgrFore", "init begin");
            // super.init loads the saved root before the receiver is registered, so incoming roots
            // are compared against it rather than against null.
            super.init(context);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltatro.android.action.support.get.current.sdcard");

            BroadcastHelper.registerGlobalReceiver(this.switchReceiver, filter);
            DebugLog.logInfo("KGSDcardMgrDelegate::SDcardMgrFore", "init end mCurrentSDcardRootPath " + this.currentRootPath);
        }


        /**
         * Accepts only roots the resolver recognizes; previous is set before current so listeners
         * receive both the new and the replaced root.
         */
        private void switchRoot(String newRoot) {
            if (DownloadPathResolver.getInstance().containsPath(newRoot)) {
                this.previousRootPath = this.currentRootPath;
                this.currentRootPath = newRoot;
                notifyListeners();
                DebugLog.logInfo("KGSDcardMgrDelegateMyBroadcastReceiver", "switchSDcard root " + newRoot);
            } else {
                DebugLog.logError("KGSDcardMgrDelegateMyBroadcastReceiver", "switchSDcard root false " + newRoot);
            }
        }

        // Follows the sdcard root broadcast by SdcardMgrSupport.
        class SdcardSwitchReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                DebugLog.logInfo("KGSDcardMgrDelegateMyBroadcastReceiver", "onReceiver action " + action);
                if ("com.zaltatro.android.action.support.get.current.sdcard".equals(action)) {
                    String supportRoot = intent.getStringExtra("kugou_intent_sdcard_root");
                    DebugLog.logError("KGSDcardMgrDelegateMyBroadcastReceiver", "onReceiver supportRoot " + supportRoot);
                    // Empty roots and the root already in use are ignored, so listeners only hear
                    // about real changes.
                    if (!TextUtils.isEmpty(supportRoot) && !supportRoot.equals(SdcardMgrForeground.this.currentRootPath)) {
                        SdcardMgrForeground.this.switchRoot(supportRoot);
                    }
                    // Reached for every matching intent, whether or not the root changed.
                    BroadcastHelper.removeStickyBroadcast(intent);
                }
            }
        }
    }

    /**
     * Delegate for the process that owns the root: it reads and writes the saved preference and
     * announces each root it settles on.
     */
    public class SdcardMgrSupport
            extends SdcardMgrBase {

        @Override
        protected void init(Context context) {
            DebugLog.logInfo("KGSDcardMgrDelegate::SDcardMgrSupport", "init begin mCurrentSDcardRootPath : " + this.currentRootPath);

            // Repeats the base loading instead of calling super.init and adds two steps: a
            // fallback root is saved back, and the root is broadcast at every init so the
            // foreground delegate learns it.
            this.currentRootPath = SdcardPreferences.getSdcardRootPath("");
            DebugLog.logInfo("KGSDcardMgrDelegate::SDcardMgrSupport", "init1 mCurrentSDcardRootPath : " + this.currentRootPath);


            if (TextUtils.isEmpty(this.currentRootPath)) {
                this.currentRootPath = StoragePaths.ExternalRoot;
                saveSdcardPath();
            }
            broadcastSdcardChange();

            DebugLog.logInfo("KGSDcardMgrDelegate::SDcardMgrSupport", "init end mCurrentSDcardRootPath:" + this.currentRootPath);


        }

        /**
         * Uses the same action string the foreground receiver filters on, and the same extra key
         * it reads; both places must stay identical for the switch to reach the other process.
         */
        private void broadcastSdcardChange() {
            DebugLog.logInfo("KGSDcardMgrDelegateSDcardMgrSupport", "notifyFore begin");
            Intent in = new Intent("com.zaltatro.android.action.support.get.current.sdcard");

            in.putExtra("kugou_intent_sdcard_root", this.currentRootPath);
            BroadcastHelper.sendStickyBroadcast2(in);
        }


        private boolean saveSdcardPath() {
            return SdcardPreferences.setSdcardRootPath(this.currentRootPath);
        }


        /**
         * Switches only to a root the resolver recognizes that differs from the current one, in
         * this order: remember previous, set current, persist, notify local listeners, then
         * broadcast. Returns false when rejected, leaving all state untouched.
         */
        public boolean switchSdcard(String newRoot, boolean isUser) {
            boolean switchSuccess = false;
            DebugLog.logError("KGSDcardMgrDelegate::SDcardMgrSupport::", " === switchSDcard begin " + newRoot + " ====");
            if ((DownloadPathResolver.getInstance().containsPath(newRoot)) && (!(newRoot.equals(this.currentRootPath)))) {
                this.previousRootPath = this.currentRootPath;
                this.currentRootPath = newRoot;
                saveSdcardPath();
                notifyListeners();
                broadcastSdcardChange();
                DebugLog.logError("KGSDcardMgrDelegate::SDcardMgrSupport::", "switch successed ");
                switchSuccess = true;
            } else {
                DebugLog.logError("KGSDcardMgrDelegate::SDcardMgrSupport", "switchSDcard failed ; mCurrentSDcardRootPath " + this.currentRootPath + ", root " + newRoot);
            }
            return switchSuccess;
        }

    }

}

/*
 * FileObserver for the support color file that reloads SkinColorCache each time a writer closes
 * the file, and logs how long the reload took; all other events are ignored.
 */
package com.zaltatro.common.skinpro.watch;

import android.os.FileObserver;

import com.zaltatro.common.utils.DebugLog;

/**
 * 皮肤文件监控类
 *
 */

public class SkinFileObserver extends FileObserver {

    public SkinFileObserver(String path) {
        super(path);
    }

    @Override
    public void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.CLOSE_WRITE:
                Long oldTime = System.currentTimeMillis();
                // FileObserver delivers events on its own background thread, so the reload runs
                // there.
                SkinColorCache.getInstance().loadCache();
                DebugLog.logInfo("SkinEngine", "support process load color used time@" + (System.currentTimeMillis() - oldTime));
                break;

            default:
                break;
        }
    }
}

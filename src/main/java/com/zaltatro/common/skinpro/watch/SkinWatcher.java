/*
 * Lazily created singleton that starts watching the support color file. It loads SkinColorCache
 * once when the observer is first created, so colors are ready before any change arrives.
 */
package com.zaltatro.common.skinpro.watch;

import com.zaltatro.common.skinpro.config.SkinPaths;

/**
 * 皮肤监控类, 监控 support 配色文件的变化
 *
 */

public class SkinWatcher {

    private SkinFileObserver fileObserver;

    private static SkinWatcher instance;

    private SkinWatcher() {
    }

    public void startObserving() {
        if (fileObserver == null) {
            fileObserver = new SkinFileObserver(SkinPaths.SUPPORT_FILE);
            // 创建监控时载入一次
            SkinColorCache.getInstance().loadCache();
        }
        // Runs on every startObserving call; repeat calls reuse the same observer and skip the
        // initial load.
        fileObserver.startWatching();
    }

    public static SkinWatcher getInstance() {
        if (instance == null) {
            instance = new SkinWatcher();
        }
        return instance;
    }
}

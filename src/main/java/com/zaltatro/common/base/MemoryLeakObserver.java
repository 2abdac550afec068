/*
 * Keeps a per-name count of live instances in a lazily created singleton. The count rises on
 * creation and falls on destruction, and only while debug logging is enabled.
 */
package com.zaltatro.common.base;

import android.support.v4.util.ArrayMap;

import com.zaltatro.common.utils.DebugLog;

public class MemoryLeakObserver {

    private MemoryLeakObserver() {
    }

    /**
     * The holder class is loaded on the first call, and JVM class initialization makes the
     * creation of the single instance thread-safe.
     */
    public static MemoryLeakObserver getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final String trackedFragments =
            "MediaActivity|"
                    + "MainFragmentContainer|"
                    + "ListenSlideFragment|"
                    + "NavigationFragment|"
                    + "PlayerFragment|"
                    + "KtvMainFragment|"
                    + "KanMainFragment|"
                    + "LiveListFragment|"
                    + "ConcertsMainFragment|"
                    + "KanRecFragment|"
                    + "KugouLiveHomePageForMainFragment|"
                    + "KanSVFragment|"
                    + "KanMVFragment|"
                    + "LocalAlbumFragment|"
                    + "LocalSingerFragment|"
                    + "LocalMusicFragment|"
                    + "LocalFolderFragment|"
                    + "LocalMusicMainFragment";

    private final String excludedFragments = "ListenSlideFragment|";

    private static class SingletonHolder {
        private static final MemoryLeakObserver INSTANCE = new MemoryLeakObserver();
    }

    /**
     * All access is synchronized on the map itself, because destruction is reported from finalize,
     * which runs on a different thread.
     */
    private ArrayMap<String, Integer> instanceCounts = new ArrayMap<String, Integer>();

    public void recordInstanceCreated(String name) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logInfo("MemoryLeakObserver", "new instance: " + name);
            synchronized (instanceCounts) {
                Integer originCount = instanceCounts.get(name);
                instanceCounts.put(name, originCount == null ? 1 : originCount + 1);
            }
        }
    }

    public void recordInstanceDestroyed(String name) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.logInfo("MemoryLeakObserver", "destroy instance: " + name);
            synchronized (instanceCounts) {
                Integer originCount = instanceCounts.get(name);
                // Names never counted, such as those created while debug was off, are ignored, and
                // a count never goes below 0.
                if (originCount != null) {
                    instanceCounts.put(name, Math.max(originCount - 1, 0));
                }
            }
        }
    }

}

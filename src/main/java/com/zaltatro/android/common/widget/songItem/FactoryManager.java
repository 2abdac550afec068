/*
 * Keeps view factories keyed by an int type, per-type caps for a ScrapCache, and a two-level cache
 * of SkinnableHolder lists that updateSkinCache re-skins in one pass. destroy empties that cache
 * and the scrap pool, then releases every registered factory before dropping them.
 */
package com.zaltatro.android.common.widget.songItem;

import android.util.SparseArray;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

public class FactoryManager {

    private SparseArray<SparseArray<ArrayList<SkinnableHolder>>> cachePools = new SparseArray<SparseArray<ArrayList<SkinnableHolder>>>();
    private ScrapCache recyclePool;
    private SparseArray<ViewFactory> factories = new SparseArray<ViewFactory>();

    public FactoryManager(){
        this.cachePools = new SparseArray<SparseArray<ArrayList<SkinnableHolder>>>();
        this.recyclePool = new ScrapCache();
    }

    /**
     * Forwards to ScrapCache.setMaxScrap, which also cuts a longer heap for that type down to max.
     */
    public void setPoolSize(int viewType, int max){
         recyclePool.setMaxScrap(viewType,max);
    }

    public void registerFactory(ViewFactory factory, int factoryType) {
        // A null factory is ignored; a second factory for the same type replaces the first without
        // its release being called.
        if(factory != null){
            factories.put(factoryType, factory);
        }
    }

    public void clearCache() {
        cachePools.clear();
    }
    public void destroy() {
        clearCache();
        recyclePool.clearAll();
        final int size = factories.size();
        // Each factory's release runs before the map is cleared; after that the factories can no
        // longer be reached from here.
        for (int i = 0; i < size; i++){
            factories.valueAt(i).release();
        }
        factories.clear();
    }

    public void updateSkinCache(){
        final long time = System.currentTimeMillis();

        final int countNum = cachePools.size();
        for (int i = 0; i < countNum; i++){
            final SparseArray<ArrayList<SkinnableHolder>> sparseArray = cachePools.valueAt(i);
            // Null entries at either level are skipped, so one missing list does not stop the
            // refresh of the others.
            if (sparseArray == null) {
                continue;
            }
            final int size = sparseArray.size();
            for (int j = 0; j < size; j++) {
                final ArrayList<SkinnableHolder> arrayList = sparseArray.valueAt(j);
                if (arrayList == null) {
                    continue;
                }
                for (SkinnableHolder cacheHolder : arrayList ) {
                    if (cacheHolder != null) {
                        cacheHolder.refreshSkin();
                    }
                }
            }
        }
        DebugLog.logInfo("FactoryManager", "cache updateSkin time = " + (System.currentTimeMillis() - time));
    }
}

/*
 * Holds per-view-type lists of soft-referenced SkinnableHolders together with a maximum size per
 * type.
 */
package com.zaltatro.android.common.widget.songItem;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ScrapCache {
    private SparseArray<ArrayList<SoftReference<SkinnableHolder>>> scrapHeaps;
    private SparseIntArray maxPerType;


    public ScrapCache(){
        maxPerType = new SparseIntArray();
        scrapHeaps = new SparseArray<ArrayList<SoftReference<SkinnableHolder>>>(3);
    }
    public void setMaxScrap(int viewType, int max){
        // The cap is stored first, then an existing heap is cut from its end; with 5 entries and
        // max 3, the last two are removed.
        maxPerType.put(viewType, max);
        ArrayList<SoftReference<SkinnableHolder>> scrapHeap = scrapHeaps.get(viewType);
        if (scrapHeap != null) {
            while (scrapHeap.size() > max) {
                scrapHeap.remove(scrapHeap.size() - 1);
            }
        }
    }

    public void clearAll() {
        // Empties the heaps and forgets every per-type cap.
        scrapHeaps.clear();
        maxPerType.clear();
    }


}

package com.zaltatro.framework.service;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The background service's song pool: ids of songs known by hash, extension and quality, so that
 * the song tables (KGSongDao) can skip a lookup. A song the pool does not hold gives -1.
 */
public class KGMusicUris {

    private final Context context;
    private final Map<String, Long> pool = new HashMap<String, Long>();

    public KGMusicUris(Context context) {
        this.context = context;
    }

    public void init() {
        synchronized (pool) {
            pool.clear();
        }
    }

    public long findSongPoolId(String hash, String extName, int quality) {
        synchronized (pool) {
            Long id = pool.get(hash + "." + extName + "." + quality);
            return id == null ? -1 : id;
        }
    }
}

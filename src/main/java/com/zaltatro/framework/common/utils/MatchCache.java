/*
 * Process-wide memo of artist-matching results, keyed by title string: one map holds artist/track
 * pairs and one holds single artist names. Each map is a synchronized LinkedHashMap kept in
 * insertion order that drops its oldest inserted entry once it passes 1000. Reads therefore do not
 * renew an entry.
 */
package com.zaltatro.framework.common.utils;

import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MatchCache {
    private static volatile MatchCache instance;

    private Map<String, String[]> resultCache = Collections
            .synchronizedMap(new LinkedHashMap<String, String[]>() {
                @Override
                protected boolean removeEldestEntry(
                        Map.Entry<String, String[]> eldest) {
                    // Checked after each put, so the 1001st insertion evicts the first.
                    return size() > 1000;
                }
            });
    private Map<String, String> singerCache = Collections
            .synchronizedMap(new LinkedHashMap<String, String>() {
                @Override
                protected boolean removeEldestEntry(
                        Map.Entry<String, String> eldest) {
                    return size() > 1000;
                }
            });

    private MatchCache() {
    }

    public static MatchCache getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private synchronized static void createInstance() {
        if (instance == null) {
            instance = new MatchCache();
        }
    }

    /**
     * Returns a fresh two-element copy so callers cannot alter the cached pair; empty keys always
     * miss.
     */
    public String[] getArtistAndTitle(String displayName) {
        if (!TextUtils.isEmpty(displayName)) {
           String[] result = resultCache.get(displayName);
           if (result != null) {
             return new String[]{result[0],result[1]};
           }
        }
        return null;
    }

    /**
     * match needs at least two elements; only the first two are copied, so later changes to the
     * caller's array do not reach the cache.
     */
    public void putArtistAndTitle(String displayName, String[] match) {
        if(!TextUtils.isEmpty(displayName) && match != null){
          String[] newResult= {match[0],match[1]};
          resultCache.put(displayName, newResult);
        }
    }

    public String getSinger(String displayName) {
      if (TextUtils.isEmpty(displayName)) {
        return null;
      }
      return singerCache.get(displayName);
    }

    /**
     * Empty names are not stored, so getSinger returns null and the caller recomputes.
     */
    public void putSinger(String displayName, String singer) {
        if(TextUtils.isEmpty(displayName) || TextUtils.isEmpty(singer)){
          return;
        }
        singerCache.put(displayName, singer);
    }
}

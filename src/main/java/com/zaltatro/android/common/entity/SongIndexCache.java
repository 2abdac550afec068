/*
 * Holds a letter-to-index map, a song list and a mixed-order song list. Each setter stores the
 * reference it receives as is, so later changes by the caller show through.
 */
package com.zaltatro.android.common.entity;

import java.util.ArrayList;
import java.util.HashMap;

public class SongIndexCache {
    /**
     * song letter index hash's map
     */
    private HashMap<String, Integer> letterIndexes;
    /**
     * songs list
     */
    private ArrayList<KGSong> songs;
    /**
     * sort by mixed list
     */
    private ArrayList<KGSong> mixedSongs;

    public void setLetterIndexes(HashMap<String, Integer> letterListIndexs) {
        this.letterIndexes = letterListIndexs;
    }

    public void setSongs(ArrayList<KGSong> songs) {
        this.songs = songs;
    }

    public void setMixedSongs(ArrayList<KGSong> mixedSongs) {
        this.mixedSongs = mixedSongs;
    }
}

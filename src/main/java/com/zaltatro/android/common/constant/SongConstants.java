/*
 * A single zero-length song array that callers can share instead of allocating their own.
 */
package com.zaltatro.android.common.constant;

import com.zaltatro.android.common.entity.KGSong;

/**
 * Shared song values.
 */
public class SongConstants {
    public static final KGSong[] EMPTY_SONGS = new KGSong[0];
}

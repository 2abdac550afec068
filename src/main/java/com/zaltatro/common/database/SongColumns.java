package com.zaltatro.common.database;

import android.provider.BaseColumns;

/**
 * Marks the song tables of the music database (songs and playlist songs).
 */
public interface SongColumns extends BaseColumns {
}

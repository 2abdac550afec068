package com.zaltatro.android.common.song;

import android.text.TextUtils;

/**
 * The song type (live, remix...) that a recognised song's name is shown with.
 */
public class SongTypeUtil {

    public static boolean hasSongType(String songType) {
        return !TextUtils.isEmpty(songType);
    }
}

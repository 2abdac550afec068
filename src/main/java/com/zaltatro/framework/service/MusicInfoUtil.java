/*
 * Fills in a playing song's missing track or artist name by parsing its file name through
 * ArtistMatcher. A name the song already has is returned unchanged.
 */
package com.zaltatro.framework.service;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * A playing song's track and artist names: the song's own fields, or else what its display name
 * ("artist - title") splits into.
 */
public class MusicInfoUtil {

    public static String getTrackName(Context context, KGMusicWrapper wrapper) {
        String track = wrapper.getSongName();
        if (TextUtils.isEmpty(track)) {
            // Index 1 of split is the title part; the artist lookup below uses index 0.
            track = split(context, wrapper)[1];
        }
        return track;
    }

    public static String getArtistName(Context context, KGMusicWrapper wrapper) {
        String artist = wrapper.getSinger();
        if (TextUtils.isEmpty(artist)) {
            artist = split(context, wrapper)[0];
        }
        return artist;
    }

    private static String[] split(Context context, KGMusicWrapper wrapper) {
        String[] parts = ArtistMatcher.getInstance(context).splitArtistAndTitle(wrapper.getFileName());
        // Falls back to two empty strings when the matcher gives null or fewer than two parts, so
        // the callers' indexes 0 and 1 stay in range. For example, a name that cannot be split
        // gives an empty track.
        return parts != null && parts.length >= 2 ? parts : new String[] {"", ""};
    }
}

package com.zaltatro.framework.service;

/**
 * Why the last playback stopped, as the playback statistics report it (PlaybackTask); 6 is the
 * code a report starts from.
 */
public class PlaybackStatus {

    public static volatile int stopCode = 6;
}

package com.zaltatro.framework.service;

/**
 * Whether the playing song's progress is still to be reported (MonitorPlayerProgressReceiver
 * reports it once, at the song's midpoint). Set again whenever a new song is opened.
 */
public class PlaybackMonitor {

    public static volatile boolean needReportProgress = true;
}

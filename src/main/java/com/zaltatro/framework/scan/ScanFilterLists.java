package com.zaltatro.framework.scan;

/**
 * The lists ScanFilter reads. EXTENSIONS are the audio file extensions that the scan parses;
 * KEYWORDS are parts of folder paths (lower case) that the scan skips: application data, and the
 * system's ringtone, notification and alarm sounds. NAMES is kept for ScanFilter and holds no entry.
 */
public class ScanFilterLists {

	public static final String[] EXTENSIONS = { "mp3", "m4a", "aac", "flac", "ape", "wav", "ogg", "wma" };

	public static final String[] KEYWORDS = { "/android/data/", "/ringtones/", "/notifications/", "/alarms/" };

	public static final String[] NAMES = {};
}

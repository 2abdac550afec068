package com.zaltatro.framework.download;

/**
 * A file of the former download service, as BackgroundServiceUtil hands it around. Nothing reads
 * its members, so it has none.
 */
public class DownloadFile {
}

package com.zaltatro.framework.scan;

import android.webkit.MimeTypeMap;

/**
 * MIME types of local files, from their extension.
 */
public class MimeTypeUtils {

	/** The MIME type for the path's extension, or "" when the extension is unknown. */
	public static String getMimeType(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return "";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
		return type == null ? "" : type;
	}

	public static boolean isAudioFile(String path) {
		return getMimeType(path).startsWith("audio/");
	}
}

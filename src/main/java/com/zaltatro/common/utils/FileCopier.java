package com.zaltatro.common.utils;

import java.io.File;

/**
 * Copies the database files for backup and restore.
 */
public class FileCopier {

	private FileCopier() {
	}

	public static boolean isReadable(String path) {
		File f = new File(path);
		return f.isFile() && f.canRead();
	}

	/** Copies src over dst; true when dst then exists. */
	public static boolean copyFile(String src, String dst) {
		FileUtils.copyFile(src, dst);
		return new File(dst).exists();
	}

	/** Copies src over dst and checks that the copy has src's length. */
	public static boolean copyFileChecked(String src, String dst) {
		return FileUtils.copyFileChecked(src, dst);
	}
}

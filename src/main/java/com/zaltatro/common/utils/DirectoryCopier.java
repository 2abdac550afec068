package com.zaltatro.common.utils;

import java.io.File;
import java.io.IOException;

/**
 * Copies a folder with everything in it.
 */
public class DirectoryCopier {

	private DirectoryCopier() {
	}

	/**
	 * Throws when a folder can't be made or a file isn't written.
	 */
	public static void copy(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			if (!dst.isDirectory() && !dst.mkdirs()) {
				throw new IOException("can't make " + dst);
			}
			String[] names = src.list();
			for (int i = 0; names != null && i < names.length; i++) {
				copy(new PathFile(src, names[i]), new PathFile(dst, names[i]));
			}
		} else if (src.isFile()) {
			if (!FileUtils.copyFileChecked(src.getPath(), dst.getPath())) {
				throw new IOException("can't copy " + src + " to " + dst);
			}
		}
	}
}

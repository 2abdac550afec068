package com.zaltatro.common.utils;

import java.io.File;

/**
 * Copies a folder with everything in it.
 */
public class DirectoryCopier {

	private DirectoryCopier() {
	}

	public static void copy(File src, File dst) {
		if (src.isDirectory()) {
			dst.mkdirs();
			String[] names = src.list();
			for (int i = 0; names != null && i < names.length; i++) {
				copy(new PathFile(src, names[i]), new PathFile(dst, names[i]));
			}
		} else if (src.isFile()) {
			FileUtils.copyFile(src.getPath(), dst.getPath());
		}
	}
}

package com.zaltatro.common.utils;

import java.io.File;

/**
 * The File that the app's storage code builds its paths with: a plain java.io.File, so a path
 * named through it reads and writes as any other file does.
 */
public class PathFile extends File {

	public PathFile(String pathname) {
		super(pathname);
	}

	public PathFile(String parent, String child) {
		super(parent, child);
	}

	public PathFile(File parent, String child) {
		super(parent, child);
	}

	/** Deletes the file; false when it could not be deleted. */
	public boolean safeDelete() {
		return delete();
	}
}

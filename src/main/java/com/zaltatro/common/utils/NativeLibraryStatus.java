package com.zaltatro.common.utils;

/**
 * Whether the app's native library is loaded. This build ships none, so it never is.
 */
public class NativeLibraryStatus {

	private NativeLibraryStatus() {
	}

	public static boolean isLoaded() {
		return false;
	}
}

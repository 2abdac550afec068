package com.zaltatro.common.preferences;

/**
 * The storage root the user chose for the app's folders, kept in the "sdcard" store.
 */
public class SdcardPreferences {
	private static final String KEY_ROOT_PATH = "sdcard_root_path";
	private static final PreferenceStore STORE = new PreferenceStore("sdcard");

	private SdcardPreferences() {
	}

	public static String getSdcardRootPath(String defValue) {
		return STORE.getString(KEY_ROOT_PATH, defValue);
	}

	public static boolean setSdcardRootPath(String rootPath) {
		return STORE.putString(KEY_ROOT_PATH, rootPath);
	}
}

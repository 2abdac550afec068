package com.zaltatro.common.preferences;

/**
 * The app's own bookkeeping values (the version it last ran as, how far the last exit got, the
 * debug flags), kept in one PreferenceStore named "app_state".
 */
public class PreferenceStore2 {
	private static final PreferenceStore STORE = new PreferenceStore("app_state");

	private PreferenceStore2() {
	}

	/** The log configuration version FileLogger last used; 0 at first. */
	public static int getVersion() {
		return STORE.getInt("config_version", 0);
	}

	public static void setVersion(int version) {
		STORE.putInt("config_version", version);
	}

	/** The app version code the last start ran as. */
	public static int getSavedVersionCode(int defValue) {
		return STORE.getInt("saved_version_code", defValue);
	}

	public static void setSavedVersionCode(int versionCode) {
		STORE.putInt("saved_version_code", versionCode);
	}

	public static void setExitStep(int step) {
		STORE.putInt("exit_step", step);
	}

	public static void setExitFlag(boolean exited) {
		STORE.putBoolean("exit_flag", exited);
	}

	public static void setDbUpgradeFlag(boolean upgrading) {
		STORE.putBoolean("db_upgrade_flag", upgrading);
	}

	public static int getDebugFlags() {
		return STORE.getInt("debug_flags", 0);
	}

	public static void setDebugFlags(int flags) {
		STORE.putInt("debug_flags", flags);
	}
}

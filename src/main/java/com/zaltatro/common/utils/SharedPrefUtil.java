package com.zaltatro.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A small store kept as files in one folder, one file a key: a string is kept as its UTF-8 text,
 * an object as its Java serialised form. It outlives the app's preferences files (the skin and
 * version caches are read with it before the preferences are up).
 */
public class SharedPrefUtil {
	private static final Map<String, SharedPrefUtil> INSTANCES = new HashMap<String, SharedPrefUtil>();

	private final File dir;

	private SharedPrefUtil(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	/** The store in the given folder; one instance a folder. */
	public static synchronized SharedPrefUtil getPrefs(File dir) {
		SharedPrefUtil util = INSTANCES.get(dir.getAbsolutePath());
		if (util == null) {
			util = new SharedPrefUtil(dir);
			INSTANCES.put(dir.getAbsolutePath(), util);
		}
		return util;
	}

	public static SharedPrefUtil fromFile(File dir) {
		return getPrefs(dir);
	}

	/** The store named name in the app's files folder. */
	public static SharedPrefUtil getInstance(Context context, String name) {
		return getPrefs(new File(context.getFilesDir(), name));
	}

	/** The app's default store, "SharedPrefUtil" in its files folder. */
	public static SharedPrefUtil getInstance(Context context) {
		return getInstance(context, "SharedPrefUtil");
	}

	public static SharedPrefUtil get(Context context) {
		return getInstance(context);
	}

	private File file(String key) {
		return new File(dir, Encryption.md5(key));
	}

	/** The text under key, or null when there is none. */
	public String getString(String key) {
		File f = file(key);
		if (!f.isFile()) {
			return null;
		}
		byte[] bytes = FileUtils.readBytes(f.getPath());
		try {
			return bytes == null ? null : new String(bytes, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return null;
		}
	}

	public boolean putString(String key, String value) {
		if (value == null) {
			return remove(key);
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file(key));
			out.write(value.getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			FileUtils.closeQuietly(out);
		}
	}

	public boolean put(String key, Serializable value) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file(key)));
			out.writeObject(value);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			FileUtils.closeQuietly(out);
		}
	}

	/** The object under key, or null when there is none or it can't be read back. */
	public Object getAsObject(String key) {
		File f = file(key);
		if (!f.isFile()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(f));
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			FileUtils.closeQuietly(in);
		}
	}

	public boolean remove(String key) {
		File f = file(key);
		return !f.exists() || f.delete();
	}
}

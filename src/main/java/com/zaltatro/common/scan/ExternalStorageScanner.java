package com.zaltatro.common.scan;

import android.content.Context;
import android.os.Environment;

import com.zaltatro.common.app.KGCommonApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Finds the storage roots of the device, each as a path ending in "/". The groups are a list of
 * two sets: element 0 holds mount points that show a storage already listed (repeated mounts),
 * element 1 the external (secondary) storage folders.
 */
public class ExternalStorageScanner {

	private static String asFolder(File dir) {
		String path = dir.getAbsolutePath();
		return path.endsWith("/") ? path : path + "/";
	}

	/** The primary storage root first, then every secondary storage root the app can see. */
	public static ArrayList<String> scanExternalRoots() {
		ArrayList<String> roots = new ArrayList<String>();
		roots.add(asFolder(Environment.getExternalStorageDirectory()));
		Context context = KGCommonApplication.getAppContext();
		if (context != null) {
			File[] dirs = context.getExternalFilesDirs(null);
			for (int i = 1; dirs != null && i < dirs.length; i++) {
				if (dirs[i] == null) {
					continue;
				}
				String path = dirs[i].getAbsolutePath();
				int android = path.indexOf("/Android/");
				String root = android > 0 ? path.substring(0, android + 1) : asFolder(dirs[i]);
				if (!roots.contains(root)) {
					roots.add(root);
				}
			}
		}
		return roots;
	}

	public static ArrayList<String> getSdcardRoots() {
		return scanExternalRoots();
	}

	/**
	 * Element 0: roots that are the same folder as an earlier root under another path; element 1:
	 * the secondary roots. Only mounted roots are listed when mountedOnly is set.
	 */
	public static ArrayList<HashSet<String>> scanStoragePaths(boolean mountedOnly) {
		HashSet<String> repeated = new HashSet<String>();
		HashSet<String> external = new HashSet<String>();
		HashSet<String> canonical = new HashSet<String>();
		ArrayList<String> roots = scanExternalRoots();
		for (int i = 0; i < roots.size(); i++) {
			File dir = new File(roots.get(i));
			if (mountedOnly && !dir.exists()) {
				continue;
			}
			String real;
			try {
				real = dir.getCanonicalPath();
			} catch (Exception e) {
				real = dir.getAbsolutePath();
			}
			if (!canonical.add(real)) {
				repeated.add(roots.get(i));
			} else if (i > 0) {
				external.add(roots.get(i));
			}
		}
		ArrayList<HashSet<String>> groups = new ArrayList<HashSet<String>>();
		groups.add(repeated);
		groups.add(external);
		return groups;
	}

	public static ArrayList<HashSet<String>> getMountGroups() {
		return scanStoragePaths(true);
	}

	public static ArrayList<HashSet<String>> getStorageFolders() {
		return scanStoragePaths(true);
	}

	public static ArrayList<HashSet<String>> getScanFolders() {
		return scanStoragePaths(true);
	}

	/** One line for the log: the roots and the two groups. */
	public static String getScanInfo() {
		ArrayList<HashSet<String>> groups = scanStoragePaths(false);
		return "storage roots=" + scanExternalRoots() + " repeated=" + groups.get(0) + " external="
				+ groups.get(1);
	}

	/** One line of the kernel's mount table: what is mounted where, with which file system. */
	public static class MountInfo {
		public final String device;
		public final String path;
		public final String type;

		MountInfo(String device, String path, String type) {
			this.device = device;
			this.path = path;
			this.type = type;
		}

		@Override
		public String toString() {
			return device + " " + path + " " + type;
		}
	}

	/** The mounts listed in /proc/mounts; empty where the file cannot be read. */
	public static List<MountInfo> getMountInfos() {
		ArrayList<MountInfo> mounts = new ArrayList<MountInfo>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split(" ");
				if (parts.length >= 3) {
					mounts.add(new MountInfo(parts[0], parts[1], parts[2]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return mounts;
	}
}

package com.zaltatro.common.utils;

import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps why files in the app's own folders are deleted: a message is recorded against a path
 * before it goes (who asked, and why), and the deletion is logged with it when it happens. Only
 * files under the folders registered by the directory manager are recorded. It also lists folders
 * as PathFiles, the form the delete paths walk.
 */
public class DeleteMessageProvider {
	private static final int MAX_RECORDS = 200;
	private static final DeleteMessageProvider INSTANCE = new DeleteMessageProvider();

	private final Map<String, String> messages = new LinkedHashMap<String, String>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			return size() > MAX_RECORDS;
		}
	};
	private final List<String> dirs = new ArrayList<String>();
	private String lastMessage;

	private DeleteMessageProvider() {
	}

	public static DeleteMessageProvider getInstance() {
		return INSTANCE;
	}

	/** The folders whose files are recorded: the cache and holder folders, by holder type. */
	public synchronized void registerDirs(SparseArray<String> cacheDirs, SparseArray<String> holderDirs) {
		dirs.clear();
		for (SparseArray<String> array : new SparseArray[]{cacheDirs, holderDirs}) {
			for (int i = 0; array != null && i < array.size(); i++) {
				if (array.valueAt(i) != null) {
					dirs.add(array.valueAt(i));
				}
			}
		}
	}

	public synchronized boolean shouldRecord(File file) {
		if (file == null) {
			return false;
		}
		String path = file.getAbsolutePath();
		for (String dir : dirs) {
			if (path.startsWith(dir)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void record(String path, String message, boolean fromUser, boolean keepRealFile) {
		if (path != null) {
			messages.put(path, message + (fromUser ? " user" : "") + (keepRealFile ? " keep" : ""));
			lastMessage = message;
		}
	}

	public void record(File file, String message, boolean fromUser, boolean keepRealFile) {
		record(file == null ? null : file.getAbsolutePath(), message, fromUser, keepRealFile);
	}

	/** Records that byWho is about to delete the file. */
	public void record(String path, int byWho) {
		record(path, "byWho:" + byWho, false, false);
	}

	public void addDeleteMessage(String path, String message, boolean fromUser, boolean keepRealFile) {
		record(path, message, fromUser, keepRealFile);
	}

	/** The file is no longer to be deleted (it was added back). */
	public synchronized void removeByPath(String path, int byWho) {
		if (path != null) {
			messages.remove(path);
		}
	}

	/** The message of the latest record, sent along with a delete to the service; null before any. */
	public synchronized String getDeleteExtraMsg() {
		return lastMessage;
	}

	/** Logs a deletion with the message recorded for it. */
	public synchronized void onFileDeleted(File file, int byWho, boolean deleted) {
		if (file == null) {
			return;
		}
		String message = messages.remove(file.getAbsolutePath());
		DebugLog.logDebug("DeleteMessage", file.getAbsolutePath() + " byWho:" + byWho + " deleted:" + deleted
				+ (message == null ? "" : " " + message));
	}

	public void recordDeletedFile(File file, int byWho, boolean deleted) {
		onFileDeleted(file, byWho, deleted);
	}

	/** The folder's entries as PathFiles, or null when it isn't a readable folder. */
	public File[] listFiles(File dir) {
		String[] names = dir == null ? null : dir.list();
		if (names == null) {
			return null;
		}
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new PathFile(dir, names[i]);
		}
		return files;
	}

	public File[] listPathFiles(String dir) {
		return listFiles(new PathFile(dir));
	}
}

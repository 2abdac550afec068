/*
 * Exposes an in-memory ConcurrentHashMap of int keys to values through ContentProvider calls,
 * choosing the operation by the selection string rather than by the URI. query with "GET" returns
 * a one-column "value" cursor holding the value, or null when absent. query with "CONTAINS"
 * returns a one-row cursor only when the key exists. insert puts a value, or removes the key when
 * the value is null. delete with no selection clears everything, and with "REMOVE" drops a single
 * key.
 */
package com.zaltatro.common.environment.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.concurrent.ConcurrentHashMap;

public class GlobalVariableProvider extends ContentProvider {
	private static ConcurrentHashMap<Integer, Object> values = new ConcurrentHashMap<Integer, Object>();
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		if (selection != null) {
			if (selection.equals("GET")) {
				// selectionArgs[0] is parsed as a decimal int, so a non-numeric argument throws
				// NumberFormatException.
				Integer key = Integer.valueOf(selectionArgs[0]);
				Object reutrnValue = values.get(key);
				MatrixCursor cursor = new MatrixCursor(new String[] { "value" });
				cursor.addRow(new Object[] { reutrnValue });
				return cursor;
			} else if ("CONTAINS".equals(selection)) {
				Integer key = Integer.valueOf(selectionArgs[0]);
				boolean flag = values.containsKey(key);
				if (flag) {
					// Presence is signalled only by a non-null cursor. An absent key falls through
					// to the null return below.
					MatrixCursor cursor = new MatrixCursor(new String[] {});
					cursor.addRow(new String[] {});
					return cursor;
				}
			}
		}

		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Integer key = values.getAsInteger("key");
		Object value = values.get("value");
		// ConcurrentHashMap rejects null values, so a null value is treated as a request to remove
		// the key.
		if (value == null) {
			this.values.remove(key);
		} else {
			this.values.put(key, value);
		}
        return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (selection == null) {
			values.clear();
		} else {
			if (selection.equals("REMOVE")) {
				Integer key = Integer.valueOf(selectionArgs[0]);
				values.remove(key);
			}
		}
		// Returns 1 whether or not anything was removed.
		return 1;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}

/*
 * Serves SharedPreferences reads and writes through the ContentProvider interface, choosing the
 * operation from the selection string. Arguments arrive in fixed positions in selectionArgs, or
 * under fixed keys in ContentValues. query handles "GET", a typed read returned as a one-column
 * string cursor, and "CONTAINS", where presence is signalled by a non-null cursor. insert performs
 * a typed write, and delete either clears a whole file or removes one key. The type tag is
 * compared against Class.toString() text such as "class java.lang.Integer", so writers and readers
 * must build it the same way. No state is kept between calls, and each operation looks up the
 * named preferences file through getContext().
 */
package com.zaltatro.common.preferences.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

public class CommonSharedPreferencesProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing is initialised here; returning true reports a successful start.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = null;
        if (selection != null && selection.equals("GET")) {
            // The argument order is fixed: type tag, file name, key, default, all as strings.
            // Fewer than four elements throws ArrayIndexOutOfBoundsException.
            String type = selectionArgs[0];
            String fileName = selectionArgs[1];
            String key = selectionArgs[2];
            String defValue = selectionArgs[3];
            Object reutrnValue = null;
            try {
                SharedPreferences settings = getContext().getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS);
                // String.valueOf(Integer.class) yields "class java.lang.Integer", the same text a
                // writer gets from getClass().toString() on an Integer. A tag that matches none of
                // the five branches leaves the value null.
                if (type.equals(String.valueOf(Integer.class))) {
                    reutrnValue = settings.getInt(key, Integer.valueOf(defValue));
                } else if (type.equals(String.valueOf(Long.class))) {
                    reutrnValue = settings.getLong(key, Long.valueOf(defValue));
                } else if (type.equals(String.valueOf(String.class))) {
                    reutrnValue = settings.getString(key, defValue);
                } else if (type.equals(String.valueOf(Float.class))) {
                    reutrnValue = settings.getFloat(key, Float.valueOf(defValue));
                } else if (type.equals(String.valueOf(Boolean.class))) {
                    reutrnValue = settings.getBoolean(key, Boolean.valueOf(defValue));
                }
            } catch(ClassCastException e) {
                // A ClassCastException means the key holds a different type than the one
                // requested, for example a Long read as an Integer. The arguments are only logged,
                // and the value stays null.
                for (String string: selectionArgs) {
                    Log.d("CommonSharedPrefs", "selectionArgs: " + string);
                }
            }
            cursor = new MatrixCursor(new String[] {
                "value" });
            // A null value becomes a null cell, which readers treat as "use the caller's default".
            cursor.addRow(new String[] { reutrnValue == null ? null : String.valueOf(reutrnValue) });
        } else if ("CONTAINS".equals(selection)) {
            String fileName = selectionArgs[0];
            String key = selectionArgs[1];
            SharedPreferences settings = getContext().getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS);
            final boolean contains = settings.contains(key);
            if (contains) {
                // The cursor has zero columns and one row, and the row only marks presence. An
                // absent key returns a null cursor, and so does any unrecognised selection.
                cursor = new MatrixCursor(new String[]{});
                cursor.addRow(new String[]{});
            }
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Reads the "filekey", "TYPE", "key" and "value" entries. "value" arrives as a string, and
        // getAsInteger and its siblings convert it, so "42" becomes 42. commit writes
        // synchronously. A TYPE of "NULL" or any other unknown tag writes nothing.
        SharedPreferences settings = getContext().getSharedPreferences(String.valueOf(values.get("filekey")), Context.MODE_MULTI_PROCESS);
        String type = String.valueOf(values.get("TYPE"));
        String key = values.getAsString("key");
        SharedPreferences.Editor edit = settings.edit();
        if (type.equals(String.valueOf(Integer.class))) {
            edit.putInt(key, values.getAsInteger("value")).commit();
        } else if (type.equals(String.valueOf(Long.class))) {
            edit.putLong(key, values.getAsLong("value")).commit();
        } else if (type.equals(String.valueOf(String.class))) {
            edit.putString(key, values.getAsString("value")).commit();
        } else if (type.equals(String.valueOf(Float.class))) {
            edit.putFloat(key, values.getAsFloat("value")).commit();
        } else if (type.equals(String.valueOf(Boolean.class))) {
            edit.putBoolean(key, values.getAsBoolean("value")).commit();
        }

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // A null selection clears every key in the file named by selectionArgs[0]. "REMOVE"
        // expects the key first and the file name second.
        if (selection == null) {
            String fileName = selectionArgs[0];
            SharedPreferences settings = getContext().getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS);
            settings.edit().clear().commit();
        } else if (selection.equals("REMOVE")) {
            String key = selectionArgs[0];
            String fileName = selectionArgs[1];
            SharedPreferences settings = getContext().getSharedPreferences(fileName, Context.MODE_MULTI_PROCESS);
            settings.edit().remove(key).commit();
        }
        // The count is a constant 1 on every path, whatever branch ran and whether or not the key
        // existed.
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are not handled here; writes go through insert.
        return 0;
    }

}

/*
 * Reads and writes SharedPreferences across processes by calling the ContentProvider at
 * PreferenceContract's URI. Writes pack the file key, key, value text and a type tag into
 * ContentValues; the tag is the value's getClass().toString(). Reads send a "GET" query whose
 * selectionArgs are the type tag, file key, key and default, then parse the single string that
 * comes back. Removal and presence checks use the "REMOVE" and "CONTAINS" selections. Most
 * failures are caught and reported as false or as the default value rather than thrown.
 */
package com.zaltatro.common.preferences.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

/**
 * 利用ContentProvider完成SharedPreferences的多进程读写
 */

public class PreferenceUtil {

    public static boolean putSetting(Context context, String fileKey, String key, Object obj) {
        boolean result = false;

        ContentValues values = new ContentValues();
        values.put("filekey", fileKey);
        values.put("key", key);
        // For example, obj = 5 gives value "5" and TYPE "class java.lang.Integer", while obj =
        // null gives value "null" and TYPE "NULL".
        values.put("value", String.valueOf(obj));
        values.put("TYPE", (obj == null) ? "NULL" : obj.getClass().toString());

        try {
            // Returns true as soon as insert returns without throwing, even for a TYPE tag the
            // provider stores nothing for.
            context.getContentResolver().insert(PreferenceContract.SettingKeyMap.keyMapUri, values);
            result = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    public static boolean putSettings(Context context, String fileKey, PrefBundle edValues) {
        boolean result = false;
        // The array length comes from the key count, and the loop fills it in the same iteration
        // order.
        ContentValues[] values = new ContentValues[edValues.keys().size()];
        int i = 0;
        for (String key : edValues.keys()) {
            // Null values are replaced by "" and so are stored as strings. For example,
            // putLong("a", 3L) becomes value "3" with TYPE "class java.lang.Long".
            Object valueobj = edValues.get(key) == null ? "" : edValues.get(key);
            ContentValues obj = new ContentValues();
            obj.put("filekey", fileKey);
            obj.put("key", key);
            obj.put("value", String.valueOf(valueobj));
            obj.put("TYPE", (valueobj == null) ? "NULL" : valueobj.getClass().toString());
            values[i] = obj;
            i++;
        }

        try {
            // True when bulkInsert reports at least one row. ContentProvider's default bulkInsert
            // calls insert once per element and returns the element count.
            result = context.getContentResolver().bulkInsert(PreferenceContract.SettingKeyMap.keyMapUri, values) > 0;

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    private static String queryString(Context context, String fileKey, String key, String defValue,
            String flag) {
        // The selectionArgs order must match the provider's GET parsing: tag, file key, key,
        // default.
        Cursor c1 = context.getContentResolver().query(PreferenceContract.SettingKeyMap.keyMapUri,
                new String[] { "value" }, "GET",
                new String[] { flag, fileKey, key, defValue }, null);
        String result = null;
        if (c1 != null) {
            try {
                if (c1.moveToNext()) {
                    // Only the first row's first column is used, and a null cell yields null. The
                    // finally block still closes the cursor on this early return.
                    return c1.getString(0);
                }
            } finally {
                c1.close();
            }
        }
        return result;
    }

    public static int getInt(Context context, String fileKey, String key, int defValue) {
        int result = defValue;
        try {
            // The default travels as text so the provider can return it for a missing key. A null
            // reply, from a type mismatch or an unknown tag, also ends with defValue, and so does
            // a parse failure.
            String string = queryString(context, fileKey, key, String.valueOf(defValue),
                    String.valueOf(Integer.class));
            if (string != null) {
                result = Integer.valueOf(string);
            }
        } catch (Exception exception) {
            Log.e("", "KGSettingUtil--" + exception.getMessage() + key + " ; "+fileKey);
        }
        return result;
    }
    public static long getLong(Context context, String fileKey, String key, long defValue) {
        long result = defValue;
        try {
            String string = queryString(context, fileKey, key, String.valueOf(defValue),
                    String.valueOf(Long.class));
            if (string != null) {
                result = Long.valueOf(string);
            }
        } catch (Exception exception) {
            Log.e("", "KGSettingUtil--" + exception.getMessage());
        }
        return result;
    }

    public static boolean getBoolean(Context context, String fileKey, String key, boolean defValue) {
        boolean result = defValue;
        try {
            String string = queryString(context, fileKey, key, String.valueOf(defValue),
                    String.valueOf(Boolean.class));
            if (string != null) {
                // Boolean.valueOf gives true only for "true", ignoring case; any other text gives
                // false.
                result = Boolean.valueOf(string);
            }
        } catch (Exception exception) {
            Log.e("", "KGSettingUtil--" + exception.getMessage());
            exception.printStackTrace();
        }
        return result;
    }

    public static String getString(Context context, String fileKey, String key, String defValue) {
        String result = defValue;
        try {
            String string = queryString(context, fileKey, key, defValue, String.valueOf(String.class));
            if (string != null) {
                // A null reply keeps defValue.
                result = string;
            }
        } catch (Exception exception) {
            Log.e("", "KGSettingUtil--" + exception.getMessage());
        }
        return result;
    }

    public static float getFloat(Context context, String fileKey, String key, float defValue) {
        float result = defValue;
        try {
            String string = queryString(context, fileKey, key, String.valueOf(defValue),
                    String.valueOf(Float.class));
            if (string != null) {
                result = Float.valueOf(string);
            }
        } catch (Exception exception) {
            Log.e("", "KGSettingUtil--" + exception.getMessage());
        }
        return result;
    }

    public static boolean removeSetting(Context context, String fileKey, String key) {
        boolean result = true;
        int count;
        try {
            // The key comes before the file key in selectionArgs, which is the order the
            // provider's REMOVE branch reads them.
            count = context.getContentResolver().delete(PreferenceContract.SettingKeyMap.keyMapUri, "REMOVE",
                    new String[] { key, fileKey });
            if (count > 0) {
                result = true;
            } else {
                // A zero count, or any exception, reports false.
                result = false;
            }
        } catch (Exception exception) {
            result = false;
        }

        return result;
    }
    
    public static boolean containsKey(Context context, String fileKey, String key) {
        boolean result = true;
        // Presence is signalled by a non-null cursor, not by its content. Unlike the other
        // methods, an exception from query reaches the caller.
        Cursor c1 = context.getContentResolver().query(PreferenceContract.SettingKeyMap.keyMapUri,
                new String[] { "value" }, "CONTAINS", new String[] { fileKey, key }, null);
        if(c1 != null) {
            c1.close();
        } else {
            result = false;
        }
        return result;
    }
}

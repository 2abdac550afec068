/*
 * Reads and writes APM rows of the apm_info table through the content resolver, keyed by event
 * type and identify. Each save call inserts one row that holds either a time or a business value.
 * loadApmData sorts rows back into two maps by which of the two is set, and deleteByType removes
 * all rows of one type.
 */
package com.zaltatro.common.apm.store;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.apm.cache.model.ApmData;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class ApmDao {

    /**
     * Builds an ApmData for the type even when nothing is found. A failed or null query, or an
     * exception while reading, leaves the maps empty or partly filled instead of throwing.
     */
    public static ApmData loadApmData(String type) {
        Map<String, String> bussinessData = new HashMap<>();
        Map<String, Long> timeData = new HashMap<>();
        ApmData apmData = new ApmData(type, bussinessData, timeData);
        String selection = "SELECT type,_id,identify,time,bussiness FROM apm_info WHERE type=? ";
        try {
            Cursor cursor = KGCommonApplication.getAppContext().getContentResolver().query(ApmContract.ITEM_URI, null, selection, new String[]{type}, null);
            try {
                int columnIndex = 0;
                while (cursor.moveToNext()) {
                    columnIndex = cursor.getColumnIndexOrThrow("identify");
                    String identify = cursor.getString(columnIndex);
                    columnIndex = cursor.getColumnIndexOrThrow("time");
                    long time = cursor.getInt(columnIndex);
                    columnIndex = cursor.getColumnIndexOrThrow("bussiness");
                    String bussData = cursor.getString(columnIndex);
                    // A positive time wins over business data. A row with time 0 and a null or
                    // empty business value is dropped, and a later row with the same identify
                    // replaces an earlier one.
                    if (time> 0) {
                        timeData.put(identify, time);
                    } else if (bussData != null && bussData.length() > 0) {
                        bussinessData.put(identify, bussData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apmData;
    }

    /**
     * Only the time column is set, so loadApmData files this row under timeData as long as the
     * time is positive.
     */
    public static void saveTime(String type, String identify, long time) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("identify", identify);
        values.put("time", time);
        KGCommonApplication.getAppContext().getContentResolver().insert(ApmContract.SESSION_URI, values);
    }

    public static void saveBusiness(String type, String identify, String bussiness) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("identify", identify);
        values.put("bussiness", bussiness);
        KGCommonApplication.getAppContext().getContentResolver().insert(ApmContract.SESSION_URI, values);
    }


    public static void deleteByType(String type) {
        String whereClause = "type=?";
        String[] selectionArgs = { type };

        int deletedRows = KGCommonApplication.getAppContext().getContentResolver().delete(ApmContract.SESSION_URI,whereClause,selectionArgs);
        DebugLog.logInfo("ApmDao","受影响的行"+ deletedRows);

    }

}

/*
 * Stores and reads download records in a statistics table through the app's content resolver at
 * ShiquContract.StatisticalDownloadProfile.TABLE_URI. Inserts map DownloadRecord fields to columns
 * and return the new row id taken from the URI the provider returns. getRecords reads every row in
 * _id order through getRecordsFromCursor, and the file-key lookups scan that list in memory. Rows
 * are deleted either by a list of ids or by file key.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.common.entity.DownloadRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.contract.ShiquContract;

import java.util.ArrayList;

/**
 * 数据库话单相关接口类
 */
public abstract class KGStatisticalDownloadDao {


    public static long insertDownloadRecord(String key) {
    	// Only the key is set; every other column gets whatever a new DownloadRecord holds.
    	DownloadRecord record = new DownloadRecord();
    	record.setFileKey(key);
    	return insertDownloadRecord(record);
    }

    public static long insertDownloadRecord(DownloadRecord record) {
        // Stays -1 when the provider returns no URI or any step throws.
        long id = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put("filekey", record.getFileKey());
            cv.put("mediasource", record.getMediaSource());
            cv.put("ext1", record.getExt1());
            cv.put("ext2", record.getExt2());
            cv.put("ext3", record.getExt3());
            cv.put("add_date", record.getAddDate());
            cv.put("modified_date", record.getModifiedDate());
            Uri insertUri = KGCommonApplication.getAppContext().getContentResolver().insert(
                                                                                            ShiquContract.StatisticalDownloadProfile.TABLE_URI,
                                                                                            cv);
            if (insertUri != null) {
                // Reads the number after the URI's last slash, so a URI ending in /5 gives 5.
                id = ContentUris.parseId(insertUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

	/***
	 * 注释：根据filekey判断音频是否存在
	 */
	public static boolean checkExistByFilekey(String fileKey) {
		// Loads the whole table and scans it. Records with a null file key are skipped.
		ArrayList<DownloadRecord> records = getRecords();
		try {
			for (DownloadRecord record : records) {
				if (record.getFileKey() != null && record.getFileKey().equals(fileKey)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	/***
	 * 根据filekey 获取 ext1
	 */
	public static String getSourceIfExist(String fileKey) {
		// The first match in _id order wins. No match gives "", but a match whose ext1 is null
		// gives null.
		ArrayList<DownloadRecord> records = getRecords();
		try {
			for (DownloadRecord record : records) {
				if (record.getFileKey() != null && record.getFileKey().equals(fileKey)) {
					return record.getExt1();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}	

    /**
     * 获取话单记录表记录
     */
    public static ArrayList<DownloadRecord> getRecords() {
        ArrayList<DownloadRecord> records;
        Cursor c = null;
        try {
            // Sorting by _id keeps the lookups' first match the oldest inserted row.
            c = KGCommonApplication.getAppContext().getContentResolver().query(
                                                                               ShiquContract.StatisticalDownloadProfile.TABLE_URI, null, null, null, "_id");
            records = getRecordsFromCursor(c);
        } catch (Exception e) {
            // The cursor is closed here only on failure; on success getRecordsFromCursor closes
            // it. Callers always get a list, empty on error.
            e.printStackTrace();
            if (c != null)
                c.close();
            records = new ArrayList<DownloadRecord>();
        }

        return records;
    }

	/***
	 * 删除 _id 在指定列表中的记录
	 */
	public static void deleteRecordByID(String ids) {
		// ids is pasted into the SQL as is, e.g. "3,7,9" gives "_id in (3,7,9)".
		String whereClause = "_id" + " in (" + ids +
						")";
		KGCommonApplication.getAppContext().getContentResolver().delete(ShiquContract.StatisticalDownloadProfile.TABLE_URI,
										whereClause, null);

	}

	/*** 注释：删除filekey为指定值的记录
	 */
	public static void deleteRecordByFileKey(final String fileKey) {
		// The key is bound, not pasted. String.valueOf turns a null key into the text "null", so a
		// null key deletes rows whose filekey is literally "null".
		String whereClause = "filekey" + " in (?)";
		KGCommonApplication.getAppContext().getContentResolver().delete(ShiquContract.StatisticalDownloadProfile.TABLE_URI,
						whereClause, new String[] { String.valueOf(fileKey) });

	}



    /**
     * A null cursor gives an empty list, and so does an empty one, since moveToFirst leaves it
     * after the last row. A missing column makes getColumnIndexOrThrow throw before the cursor is
     * closed. On success the cursor is closed, so callers must not read it again.
     */
    public static ArrayList<DownloadRecord> getRecordsFromCursor(Cursor c) {
        ArrayList<DownloadRecord> records = new ArrayList<DownloadRecord>();
        if (c == null) {
            return records;
        }

        c.moveToFirst();
        while (!c.isAfterLast()) {
            DownloadRecord record = new DownloadRecord();
            // _id is read as an int, so ids above Integer.MAX_VALUE would not fit.
            record.setId(c.getInt(c.getColumnIndexOrThrow("_id")));
            record.setFileKey(c.getString(c.getColumnIndexOrThrow("filekey")));
            record.setMediaSource(c.getInt(c.getColumnIndexOrThrow("mediasource")));
            record.setExt1(c.getString(c.getColumnIndexOrThrow("ext1")));
            record.setExt2(c.getString(c.getColumnIndexOrThrow("ext2")));
            record.setExt3(c.getString(c.getColumnIndexOrThrow("ext3")));
            record.setAddDate(c.getLong(c.getColumnIndexOrThrow("add_date")));
            record.setModifiedDate(c.getLong(c.getColumnIndexOrThrow("modified_date")));

            records.add(record);
            c.moveToNext();
        }
        c.close();
        return records;
    }
}

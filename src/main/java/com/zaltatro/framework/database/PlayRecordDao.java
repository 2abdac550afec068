/*
 * Reads and deletes play records through the app context's content resolver. getRecordsByDate
 * builds a date selection, queries the play records table ordered by _id, and hands the cursor to
 * readRecords, which turns each row into a PlayRecord and closes the cursor. deleteByIds removes
 * rows by a list of ids. Read failures are swallowed and give an empty list.
 */
package com.zaltatro.framework.database;

import android.database.Cursor;

import com.zaltatro.android.common.entity.PlayRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.contract.ShiquContract;

import java.util.ArrayList;

public abstract class PlayRecordDao {

    /**
     * 根据日期获取播放记录
     * mDayFlag为1时返回当天的记录，否则返回当天以前的记录
     */
    public static ArrayList<PlayRecord> getRecordsByDate(int dayFlag) {
        try {
            StringBuilder buffer = new StringBuilder();
            // add_date is stored in milliseconds, so it is divided by 1000 before SQLite's
            // unixepoch conversion turns it into a calendar date, in UTC since no localtime
            // modifier is given.
            buffer.append("date(add_date/1000,'unixepoch')");
            long cal = System.currentTimeMillis();
            // dayFlag 1 selects rows dated today; any other value, such as 0 or 2, selects only
            // rows from earlier days and never today's.
            if (dayFlag == 1) {
                buffer.append("=");
            } else {
                buffer.append("<");
            }
            buffer.append("date(" + cal / 1000 + ",'unixepoch')");
            int opened = 0;
            Cursor c = null;
            try {
                c = KGCommonApplication.getAppContext().getContentResolver()
                        .query(ShiquContract.PlayRecords.TABLE_URI, null, buffer.toString(), null,
                                "_id");
            } catch (Exception e) {
                if (opened != 0)
                    c.close();
                // If the query throws, the cursor stays null and readRecords returns an empty
                // list.
                c = null;
            }
            // readRecords closes the cursor. A missing column throws inside readRecords, and the
            // outer catch turns that into an empty list.
            return readRecords(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<PlayRecord>();
    }

    /**
     * 根据id删除数据
     */
    public static void deleteByIds(String ids) {
        // ids goes into the IN list as is, so it must be a comma-separated list of ids; for
        // example "3,7,9" gives _id in (3,7,9).
        StringBuilder where = new StringBuilder();

        where.append("_id").append(" in (").append(ids)
                .append(")");
        KGCommonApplication.getAppContext().getContentResolver()
                .delete(ShiquContract.PlayRecords.TABLE_URI, where.toString(), null);
    }

    /**
     * Takes over the cursor: it reads every row from the first and closes the cursor at the end. A
     * null cursor gives an empty list, and an empty cursor skips the loop.
     */
    public static ArrayList<PlayRecord> readRecords(Cursor c) {
        ArrayList<PlayRecord> list = new ArrayList<PlayRecord>();
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                PlayRecord record = new PlayRecord();

                int _id = c.getInt(c.getColumnIndexOrThrow("_id"));
                record.setId(_id);
                long audioid = c.getLong(c
                        .getColumnIndexOrThrow("audioid"));
                record.setAudioId(audioid);
                int type = c.getInt(c.getColumnIndexOrThrow("type"));
                record.setType(type);
                long position = c.getLong(c
                        .getColumnIndexOrThrow("position"));
                record.setPosition(position);
                long duration = c.getLong(c
                        .getColumnIndexOrThrow("duration"));
                record.setDuration(duration);
                String ext1 = c.getString(c
                        .getColumnIndexOrThrow("ext1"));
                record.setExt1(ext1);
                String ext2 = c.getString(c
                        .getColumnIndexOrThrow("ext2"));
                record.setExt2(ext2);
                String ext3 = c.getString(c
                        .getColumnIndexOrThrow("ext3"));
                record.setExt3(ext3);
                long add_date = c.getLong(c
                        .getColumnIndexOrThrow("add_date"));
                record.setAddDate(add_date);
                long modified_date = c.getLong(c
                        .getColumnIndexOrThrow("modified_date"));
                record.setModifiedDate(modified_date);
                list.add(record);

                c.moveToNext();
            }
            c.close();
        }
        return list;
    }

}

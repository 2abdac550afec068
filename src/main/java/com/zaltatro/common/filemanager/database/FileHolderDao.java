/*
 * Maintains the holder table, which links a file id to the holders, each identified by a type and
 * a name, that keep that file. Writes go through the holder class URI: inserts add one row per
 * file id with the same holder fields, and deletes match by file id, holder type, holder name or a
 * combination of them. Reads return FileHolder lists from parseCursor, which closes the cursor and
 * gives an empty list when the query fails. One read joins the file table through the owner URI to
 * find holders by music hash and quality. No state is shared between calls.
 */
package com.zaltatro.common.filemanager.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.FileHolderContract;
import com.zaltatro.common.filemanager.entity.FileHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 文件的注册信息表数据操作类
 * 
 */
public class FileHolderDao
{
    /**
     * Columns that parseCursor reads back; the queries in this class pass a null projection.
     */
    private static final String[] projection = new String[] 
    {
        "fileid",
        "holdertype",
        "holdername"
    };

    /**
     * 对指定的fileid新增一条holder记录
     * 
     * @param fileid 文件id
     * @param holdername 持有者名称
     * @param holdertype 持有者类型
     * @return 成功新增的记录_id,失败返回-1
     */
    public static long insertHolder(long fileid, String holdername, int holdertype)
    {
        ContentValues values = new ContentValues();
        values.put("fileid", fileid);
        values.put("holdername", holdername);
        values.put("holdertype", holdertype);

        // Stays null if the provider throws SQLiteException or returns nothing, and then -1 is
        // returned; otherwise the new row id is parsed from the URI's last segment.
        Uri uri = null;
        try
        {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            uri = resolver.insert(FileHolderContract.holderClassUri, values);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }

        return uri != null ? ContentUris.parseId(uri) : -1;
    }

    /**
     * 对指定的fileId集合(fileids)中的文件,依次新增一条holder记录
     * 
     * @param fileids 文件id集合
     * @param holdername 持有者名称
     * @param holdertype 持有者类型
     * @return 成功返回新增记录个数,参数为空返回0
     */
    public static int insertHolders(long[] fileids, String holdername, int holdertype)
    {
        // Null or empty input returns 0 without a resolver call.
        if (fileids == null || fileids.length == 0)
            return 0;

        // Only fileid varies between rows: {4, 9} with name "a" and type 2 inserts (4, a, 2) and
        // (9, a, 2).
        ContentValues values[] = new ContentValues[fileids.length];

        for (int i = 0; i < fileids.length; i++)
        {
            values[i] = new ContentValues();
            values[i].put("fileid", fileids[i]);
            values[i].put("holdername", holdername);
            values[i].put("holdertype", holdertype);
        }
        ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
        // Exceptions from bulkInsert are not caught and reach the caller.
        return resolver.bulkInsert(FileHolderContract.holderClassUri, values);
    }

    /**
     * Collection form of insertHolders: the array is sized from size() before the loop, and i
     * tracks the slot by hand because a Collection has no index, so row order follows the
     * collection's iteration order.
     */
    public static int insertHolderList(Collection<Long> fileids, String holdername, int holdertype)
    {
        if (fileids == null || fileids.size() == 0)
            return 0;

        ContentValues values[] = new ContentValues[fileids.size()];

        int i = 0;
        for (Long id : fileids)
        {
            values[i] = new ContentValues();
            values[i].put("fileid", id);
            values[i].put("holdername", holdername);
            values[i].put("holdertype", holdertype);
            i++;
        }
        ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
        return resolver.bulkInsert(FileHolderContract.holderClassUri, values);
    }

    /**
     * 删除指定文件id的holder的记录
     * 
     * @param fileid 文件id
     */
    public static void deleteByFileId(long fileid)
    {
        final String where = "fileid =?";
        final String[] selectionArgs = new String[] { "" + fileid };
        ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
        // Removes every holder row of the file, whatever its type or name; the deleted count is
        // discarded.
        resolver.delete(FileHolderContract.holderClassUri, where, selectionArgs);
    }

    /**
     * 删除多个文件id的holder的记录
     * 
     * @param fileids 文件id集合
     * @return 删除指定文件的holder记录数量
     */
    public static int deleteByFileIds(long[] fileids)
    {
        // -1 for null or empty input; otherwise the provider's deleted-row count.
        int result = -1;
        if (fileids == null || fileids.length == 0)
            return result;

        // Ids go inline into an IN list and the trailing comma is trimmed, so {2} becomes "fileid
        // in (2)"; hence the null selection args below.
        StringBuffer buffer = new StringBuffer();
        buffer.append("fileid").append(" in (");

        for (int i = 0; i < fileids.length; i++)
        {
            buffer.append(fileids[i]).append(",");
        }
        buffer.deleteCharAt(buffer.length() - 1);

        buffer.append(")");
        ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
        result = resolver.delete(FileHolderContract.holderClassUri, buffer.toString(), null);

        return result;
    }

    /**
     * 删除指定持有者的holder记录
     * 
     * @param holder 文件持有对象
     */
    public static void deleteHolder(FileHolder holder)
    {
        // Matches type and name only, so this holder is removed from every file it held; holder
        // must not be null.
        final String where = "holdertype =? AND holdername=?";
        final String[] selectionArgs = new String[] { "" + holder.getHolderType(), holder.getHolderName(), };
        ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
        resolver.delete(FileHolderContract.holderClassUri, where, selectionArgs);
    }

    /**
     * 删除指定持有者类型的所有记录
     * 
     * @param holderType 持有者类型
     */
    public static void deleteByHolderType(int holderType)
    {
        // Removes every row of the type across all names and files.
        final String where = "holdertype =?";
        final String[] selectionArgs = new String[] { "" + holderType };
        ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
        resolver.delete(FileHolderContract.holderClassUri, where, selectionArgs);
    }

    /**
     * 删除指定文件id和持有者类型的记录
     * 
     * @param fileid 文件id
     * @param holderType 持有者类型
     */
    public static void deleteByFileIdAndType(long fileid, int holderType)
    {
        final String where = "fileid =? AND holdertype =?";
        final String[] selectionArgs = new String[] { "" + fileid, "" + holderType };
        ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
        resolver.delete(FileHolderContract.holderClassUri, where, selectionArgs);
    }

    /**
     * 删除指定持有者类型除了fileId外的所有记录
     * 
     * @param holderType 持有者类型
     * @param fileId 不需要删除的 fileId
     */
    public static void deleteByTypeExceptFile(int holderType, long fileId)
    {
        // A fileId of -1 spares no file, so every row of the type goes through deleteByHolderType;
        // otherwise (3, 10) deletes type-3 rows except those for file 10.
        final String where = "holdertype =? AND fileid!=?";
        if (fileId == -1)
        {
            deleteByHolderType(holderType);
        } else
        {
            final String[] selectionArgs = new String[] { "" + holderType, "" + fileId };
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            resolver.delete(FileHolderContract.holderClassUri, where, selectionArgs);
        }
    }

    /**
     * 返回指定持有者的全部记录
     * 
     * @param holder Holder
     * @return 列表
     */
    public static List<FileHolder> getHolders(FileHolder holder)
    {
        // Type and name must both match; rows come back sorted by fileid.
        final String where = "holdertype =?  AND holdername=?";
        final String[] selectionArgs = new String[] { String.valueOf(holder.getHolderType()), holder.getHolderName() };

        final String orderBy = "fileid";
        Cursor cursor = null;
        try
        {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            // A failed query leaves cursor null, which parseCursor turns into an empty list.
            cursor = resolver.query(FileHolderContract.holderClassUri, null, where.toString(), selectionArgs, orderBy);
        } catch (Exception e)
        {
        }
        return parseCursor(cursor);

    }

    /**
     * 返回指定持有者类型全部记录
     * 
     * @param holderType 持有者类型
     * @return 列表
     */
    public static List<FileHolder> getByHolderType(int holderType)
    {
        final String where = "holdertype =?";
        final String[] selectionArgs = new String[] { String.valueOf(holderType) };

        final String orderBy = "fileid";
        Cursor cursor = null;
        try
        {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            cursor = resolver.query(FileHolderContract.holderClassUri, null, where.toString(), selectionArgs, orderBy);
        } catch (Exception e)
        {
        }
        return parseCursor(cursor);
    }

    public static List<FileHolder> getHoldersByFileIds(final List<Long> fileids)
    {
        // Unlike most reads here, null or empty input returns null instead of an empty list.
        if (fileids == null || fileids.size() <= 0)
            return null;

        StringBuffer buffer = new StringBuffer();
        buffer.append("fileid").append(" in (");

        for (int i = 0; i < fileids.size(); i++)
        {
            buffer.append(fileids.get(i)).append(",");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(")");

        // Sorting by holder type keeps rows of the same type together across the given files.
        final String orderBy = "holdertype";

        Cursor cursor = null;
        try
        {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            cursor = resolver.query(FileHolderContract.holderClassUri, null, buffer.toString(), null, orderBy);
        } catch (Exception e)
        {
        }
        return parseCursor(cursor);
    }

    public static List<FileHolder> getByFileId(long fileid)
    {
        final String where = "fileid =?";
        final String[] selectionArgs = new String[] { "" + fileid };

        final String orderBy = "holdertype";
        Cursor cursor = null;
        try
        {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            cursor = resolver.query(FileHolderContract.holderClassUri, null, where, selectionArgs, orderBy);
        } catch (Exception e)
        {
        }
        return parseCursor(cursor);
    }

    /**
     * Can return more than one row, one for each holder name of that type on the file.
     */
    public static List<FileHolder> getByFileIdAndType(long fileid, int holderType)
    {
        final String where = "fileid =? AND holdertype =?";
        final String[] selectionArgs = new String[] { "" + fileid, "" + holderType };

        final String orderBy = "fileid";
        Cursor cursor = null;
        try
        {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            cursor = resolver.query(FileHolderContract.holderClassUri, null, where, selectionArgs, orderBy);
        } catch (Exception e)
        {
        }
        return parseCursor(cursor);
    }
    
    /**
     * 利用hash,音质查询所有FileHolder
     */
    public static List<FileHolder> getByMusicHashAndQuality(final String musichash, final int quality) {
        // A null or empty hash returns null before any query.
        if (TextUtils.isEmpty(musichash)) {
            return null;
        }

        // Joins holder rows to file rows on fileid and keeps those whose file has the given music
        // hash and quality type; the statement is passed as the selection of a holder owner URI
        // query, with hash and quality bound in order. SELECT * brings columns from both tables,
        // but both fileid columns hold the same value because the join matches on it.
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ")
                .append("file_holder")
                .append(" LEFT JOIN ")
                .append("file")
                .append(" ON ")
                .append("file_holder")
                .append(".")
                .append("fileid")
                .append("=")
                .append("file")
                .append(".")
                .append("fileid")
                .append(" WHERE ")
                .append("file")
                .append(".")
                .append("musichash")
                .append("=? AND ")
                .append("file")
                .append(".")
                .append("qualitytype")
                .append("=?");
        Cursor cursor = null;
        try {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            cursor = resolver.query(FileHolderContract.holderOwnerUri, null, builder.toString(), new String[]{musichash, "" + quality}, null);
        } catch(Exception e) {
        }

        return parseCursor(cursor);
    }

    /**
     * Maps fileid, holdertype and holdername of each row into a FileHolder. A missing column or
     * read error ends the walk silently and keeps the rows read so far. The finally block closes
     * the cursor, and a null cursor gives an empty list.
     */
    private static List<FileHolder> parseCursor(Cursor cursor)
    {
        List<FileHolder> result = new ArrayList<FileHolder>();

        if (cursor != null)
        {
            try
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    FileHolder holder = new FileHolder();

                    holder.setFileId(cursor.getLong(cursor.getColumnIndexOrThrow("fileid")));
                    holder.setHolderType(cursor.getInt(cursor.getColumnIndexOrThrow("holdertype")));
                    holder.setHolderName(cursor.getString(cursor.getColumnIndexOrThrow("holdername")));

                    result.add(holder);

                    cursor.moveToNext();
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                    cursor = null;
                }
            }
        }
        return result;
    }

    /**
     * 删除指定文件id和held信息的唯一的hold信息
     * 
     * @param fileID 文件ID
     * @param hold 文件持有者或持有动作的信息
     * @return true删除成功,否则删除失败.
     */
    public static boolean deleteFileHolder(final long fileID, final FileHolder hold)
    {
        // File id, type and name must all match; true when at least one row was deleted, and
        // resolver exceptions are not caught.
        final String where = "fileid=? AND holdertype =? AND holdername=?";
        final String[] selectionArgs = new String[] { fileID + "", hold.getHolderType() + "", hold.getHolderName() };
        boolean result = false;
        ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
        int codeDel = resolver.delete(FileHolderContract.holderClassUri, where, selectionArgs);
        result = codeDel > 0;
        return result;
    }
}

/*
 * Reads and writes rows of the download-task table through the app's ContentResolver, so every
 * operation goes through the provider behind the contract URIs rather than opening a database
 * directly. Inserts copy entity or parameter values into ContentValues keyed by column name, and
 * deletes and updates match rows by fileid. Every read hands its cursor to parseCursor, which
 * builds one KGFileDownloadInfo per row and closes the cursor. Two reads go through the owner URI
 * with a hand-built join against the holder or file table, matching by holder type or by music
 * hash and quality. No state is kept between calls; each call fetches the resolver from the
 * application context.
 */
package com.zaltatro.common.filemanager.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.FileDownloadingContract;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务表数据操作类
 * 
 */
public class FileDownloadDao
{
    /**
     * Column names of the task table; the queries in this class pass a null projection and ask for
     * all columns instead.
     */
    private static final String[] projection = new String[] 
    {
        "fileid",
        "downloadsize",
        "downloadurl",
        "temppath",
        "addtime"
    };

    /**
     * 新增一条下载任务记录
     * 
     * @param fileid 文件id
     * @param downloadsize 已下载的大小(单位是Bytes)
     * @param downloadurl 下载地址
     * @param temppath 下载的文件存储路径
     * @param filehash 文件hash
     * @param musichash 歌曲hash
     * @param filekey 文件key字符串
     * @param filesize 文件大小(单位是bytes)
     * @return 成功新增记录返回记录_id,否则返回-1
     */
    public static long insertDownloadInfo(long fileid, long downloadsize, String downloadurl,
            String temppath, String filehash, long filesize, String musichash, String filekey)
    {
        // Stays -1 unless the provider returns a row URI, so a rejected insert and a caught
        // IllegalArgumentException both come back as -1.
        long result = -1;
        ContentValues values = new ContentValues();
        values.put("fileid", fileid);
        values.put("downloadsize", downloadsize);
        values.put("downloadurl", downloadurl);
        values.put("temppath", temppath);
        values.put("filehash", filehash);
        values.put("musichash", musichash);
        values.put("filekey", filekey);
        values.put("filesize", filesize);
        try
        {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            Uri uri = resolver.insert(FileDownloadingContract.downloadingClassUri, values);

            // ContentUris.parseId reads the last path segment as the row id, so a returned URI
            // ending in /15 yields 15.
            if (uri != null)
                result = ContentUris.parseId(uri);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 新增多条下载任务记录
     * 
     * @param kgfileDownloadInfo kgfileDownloadInfo数据类可参见:{@link KGFileDownloadInfo}
     * @return 返回成功新增记录数量,参数为空返回0
     */
    public static int insertDownloadInfos(KGFileDownloadInfo[] kgfileDownloadInfo)
    {
        int result = 0;

        // Null or empty input returns 0 without touching the resolver.
        if (kgfileDownloadInfo == null || kgfileDownloadInfo.length == 0)
            return result;

        // One ContentValues per entity at the same index, so the rows keep input order, each with
        // the same eight columns that insertDownloadInfo writes.
        ContentValues values[] = new ContentValues[kgfileDownloadInfo.length];

        for (int i = 0; i < kgfileDownloadInfo.length; i++)
        {
            values[i] = new ContentValues();
            values[i].put("fileid", kgfileDownloadInfo[i].getFileId());
            values[i].put("downloadsize", kgfileDownloadInfo[i].getDownloadSize());
            values[i].put("downloadurl", kgfileDownloadInfo[i].getDownloadUrl());
            values[i].put("temppath", kgfileDownloadInfo[i].getTempPath());
            values[i].put("filehash", kgfileDownloadInfo[i].getFileHash());
            values[i].put("musichash", kgfileDownloadInfo[i].getMusicHash());
            values[i].put("filekey", kgfileDownloadInfo[i].getFileKey());
            values[i].put("filesize", kgfileDownloadInfo[i].getFileSize());
        }

        ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
        // The provider's inserted-row count becomes the result; unlike the single insert, nothing
        // is caught here, so provider exceptions reach the caller.
        result = resolver.bulkInsert(FileDownloadingContract.downloadingClassUri, values);

        return result;
    }

    /**
     * 根据文件fileid删除记录
     * 
     * @param fileid 文件id
     */
    public static void deleteByFileId(final long fileid)
    {
        final String where = "fileid =?";
        final String[] selectionArgs = new String[] { "" + fileid };
        ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
        // The deleted-row count is discarded, so callers cannot tell whether a row existed.
        resolver.delete(FileDownloadingContract.downloadingClassUri, where, selectionArgs);
    }

    /**
     * 根据多个文件id删除多条记录
     * 
     * @return int:成功删除记录数量,否则返回-1
     */
    public static int deleteByFileIds(final long[] fileids)
    {
        // -1 marks null or empty input, which keeps it apart from a real delete that matched 0
        // rows.
        int result = -1;
        if (fileids == null || fileids.length == 0)
            return result;

        // Ids are written as literals into an IN list instead of bound arguments, which is why the
        // delete passes null selection args.
        StringBuffer buffer = new StringBuffer();
        buffer.append("fileid").append(" in (");

        for (int i = 0; i < fileids.length; i++)
        {
            buffer.append(fileids[i]).append(",");
        }
        // Every id is followed by a comma, so the last one is removed before closing: {3, 7}
        // builds "fileid in (3,7," and then becomes "fileid in (3,7)".
        buffer.deleteCharAt(buffer.length() - 1);

        buffer.append(")");

        ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
        result = resolver.delete(FileDownloadingContract.downloadingClassUri, buffer.toString(), null);

        return result;
    }

    /**
     * 获取指定fileid的下载记录
     * 
     * @param fileid 文件id
     * @return 返回KGFileDownloadInfo实体,查询失败返回null
     */
    public static KGFileDownloadInfo getByFileId(final long fileid)
    {
        final String where = "fileid =?";
        final String[] selectionArgs = new String[] { "" + fileid };
        final String orderBy = "_id";

        Cursor cursor = null;
        try
        {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            // Ordering by _id puts the lowest _id for this fileid first, and that first row is the
            // one returned.
            cursor = resolver.query(FileDownloadingContract.downloadingClassUri, null, where, selectionArgs, orderBy);
        } catch (SQLiteDatabaseCorruptException e)
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
            e.printStackTrace();
        } catch (Exception e)
        {
            DebugLog.logErrorDefault(Log.getStackTraceString(e));
        }

        // A query that throws never assigns cursor, and a provider may also return no cursor; both
        // cases give null.
        if (cursor == null)
        {
            return null;
        }

        List<KGFileDownloadInfo> list = parseCursor(cursor);
        KGFileDownloadInfo addDownloadInfo = null;
        // No matching row also gives null, so null means either a failed query or no record.
        if (list != null && list.size() > 0)
        {
            addDownloadInfo = list.get(0);
        }
        return addDownloadInfo;
    }

    /**
     * 获取多个文件的下载记录
     * 
     * @param fileids 文件id集合
     * @return 返回记录,否则返回null
     */
    public static List<KGFileDownloadInfo> getByFileIds(final List<Long> fileids)
    {
        // Null or empty input returns null without querying.
        if (fileids == null || fileids.size() <= 0)
            return null;

        // Same comma-then-trim IN list as deleteByFileIds; each Long prints as its digits, so [5]
        // gives "fileid in (5)".
        StringBuffer buffer = new StringBuffer();
        buffer.append("fileid").append(" in (");

        for (int i = 0; i < fileids.size(); i++)
        {
            buffer.append(fileids.get(i)).append(",");
        }
        buffer.deleteCharAt(buffer.length() - 1);

        buffer.append(")");

        final String orderBy = "_id";

        Cursor cursor = null;
        try
        {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            cursor = resolver.query(FileDownloadingContract.downloadingClassUri, null, buffer.toString(), null, orderBy);
        } catch (SQLiteDatabaseCorruptException e)
        {
            if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
            e.printStackTrace();
        } catch (Exception e)
        {
            DebugLog.logErrorDefault(Log.getStackTraceString(e));
        }

        // Null only when the query failed; otherwise the list may be empty but is not null.
        if (cursor == null)
        {
            return null;
        }

        List<KGFileDownloadInfo> result = parseCursor(cursor);

        return result;
    }

    /**
     * Walks from the first row to past the last, mapping ten named columns into one
     * KGFileDownloadInfo per row. getColumnIndexOrThrow throws if a column is missing, and the
     * empty catch then ends the walk, so the list keeps only the rows read before the failure. The
     * finally block closes the cursor, so callers must not use it afterwards. A null cursor yields
     * an empty list, never null.
     */
    private static List<KGFileDownloadInfo> parseCursor(Cursor cursor)
    {
        List<KGFileDownloadInfo> result = new ArrayList<KGFileDownloadInfo>();
        if (cursor != null)
        {
            try
            {
                // On an empty cursor isAfterLast is already true after moveToFirst, so the loop
                // body never runs and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    KGFileDownloadInfo info = new KGFileDownloadInfo();

                    info.setFileId(cursor.getLong(cursor.getColumnIndexOrThrow("fileid")));
                    info.setDownloadSize(cursor.getLong(cursor.getColumnIndexOrThrow("downloadsize")));
                    info.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("downloadurl")));
                    info.setDownloadState(cursor.getInt(cursor.getColumnIndexOrThrow("downloadstate")));
                    info.setTempPath(cursor.getString(cursor.getColumnIndexOrThrow("temppath")));
                    info.setFileHash(cursor.getString(cursor.getColumnIndexOrThrow("filehash")));
                    info.setMusicHash(cursor.getString(cursor.getColumnIndexOrThrow("musichash")));
                    info.setFileKey(cursor.getString(cursor.getColumnIndexOrThrow("filekey")));
                    info.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("filesize")));
                    info.setAddTime(cursor.getLong(cursor.getColumnIndexOrThrow("addtime")));

                    result.add(info);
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
     * 更新下载记录信息(注:参数为空忽略更新)
     * @param fileid 文件id
     * @param downloadUrl 下载地址
     * @param hash hash值
     * @param fileSize 文件大小
     * @param downloadSize 下载大小
     */
    public static void updateDownloadInfo(long fileid, String downloadUrl, String hash, long fileSize, long downloadSize) {
        // A field is written only when it carries a value: blank strings and sizes of zero or less
        // are left out, so (id, null, "", 0, 512) updates only downloadsize to 512.
        ContentValues values = new ContentValues();

        if (!TextUtils.isEmpty(downloadUrl)) {
            values.put("downloadurl", downloadUrl);
        }

        if (!TextUtils.isEmpty(hash)) {
            values.put("filehash", hash);
        }

        if (fileSize > 0) {
            values.put("filesize", fileSize);
        }

        if (downloadSize > 0) {
            values.put("downloadsize", downloadSize);
        }

        // When every argument was skipped, no update is sent to the provider.
        if (values.size() > 0) {
            final String where = "fileid =?";
            final String[] selectionArgs = new String[]{"" + fileid};

            try {
                ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
                // Updates every row with this fileid; a failure is printed and not rethrown.
                resolver.update(FileDownloadingContract.downloadingClassUri, values, where, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新下载记录信息(注:参数为空忽略更新)
     * @param fileid 文件id
     * @param downloadState 下载状态
     * @param filePath 下载文件路径
     */
    public static void updateStateAndPath(long fileid, int downloadState, String filePath) {
        ContentValues values = new ContentValues();

        // -1 means leave downloadstate as it is; any other value, including 0, is written.
        if (downloadState != -1) {
            values.put("downloadstate", downloadState);
        }

        if (!TextUtils.isEmpty(filePath)) {
            // The given path replaces the stored temppath.
            values.put("temppath", filePath);
        }

        if (values.size() > 0) {
            final String where = "fileid =?";
            final String[] selectionArgs = new String[]{"" + fileid};

            try {
                ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
                resolver.update(FileDownloadingContract.downloadingClassUri, values, where, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 根据持有者类型,返回所有下载记录
     * @param holderType 持有者类型
     * @return 下载记录列表
     */
    public static List<KGFileDownloadInfo> getByHolder(final int holderType) {
        Cursor cursor = null;

        // Builds a full SELECT that joins task rows to holder rows on fileid, keeps one holder
        // type and sorts by _id newest first, then passes it as the selection of a query on the
        // owner URI with the holder type bound to the single placeholder.
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ")
                .append("file_downloading")
                .append(" LEFT JOIN ")
                .append("file_holder")
                .append(" ON ")
                .append("file_downloading")
                .append(".")
                .append("fileid")
                .append(" = ")
                .append("file_holder")
                .append(".")
                .append("fileid")
                .append(" WHERE ")
                .append("holdertype")
                .append("=? ORDER BY ")
                .append("_id")
                .append(" DESC");
        try {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            cursor = resolver.query(FileDownloadingContract.downloadingOwnerUri, null, builder.toString(), new String[]{"" + holderType}, null);
        } catch(Exception e) {
        }
        // A failed query leaves cursor null, and parseCursor turns that into an empty list, so
        // this method never returns null.
        return parseCursor(cursor);
    }

    /**
     * hash和音质查询下载信息
     */
    public static KGFileDownloadInfo getByHashAndQuality(final String hash, final int quality) {
        Cursor cursor = null;

        // The select list names exactly the ten columns parseCursor reads; dropping one would make
        // parseCursor stop at the first row and return nothing. Each column is qualified with
        // file_downloading because the joined file table has its own fileid and musichash.
        String selectArgs = "file_downloading.fileid," +
                "file_downloading.downloadsize," +
                "file_downloading.downloadurl," +
                "file_downloading.downloadstate," +
                "file_downloading.temppath," +
                "file_downloading.filehash," +
                "file_downloading.musichash," +
                "file_downloading.filekey," +
                "file_downloading.filesize," +
                "file_downloading.addtime";

        // Joins task rows to file rows on fileid and keeps those whose file row has the given
        // music hash and quality type.
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ").append(selectArgs).append(" FROM ")
                .append("file_downloading")
                .append(" LEFT JOIN ")
                .append("file")
                .append(" ON ")
                .append("file_downloading")
                .append(".")
                .append("fileid")
                .append(" = ")
                .append("file")
                .append(".")
                .append("fileid")
                .append(" WHERE ")
                .append("file")
                .append(".")
                .append("musichash")
                .append(" = ?")
                .append(" AND ")
                .append("file")
                .append(".")
                .append("qualitytype")
                .append(" = ?");
        try {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            // Hash and quality are bound in placeholder order, with quality as decimal text, so 2
            // is bound as "2".
            cursor = resolver.query(FileDownloadingContract.downloadingOwnerUri, null, builder.toString(), new String[]{hash, "" + quality}, null);
        } catch(Exception e) {
        }

        List<KGFileDownloadInfo> mList = parseCursor(cursor);
        // Only the first row is returned, and with no ORDER BY the database decides which one
        // comes first when several match; no row or a failed query gives null.
        return mList != null && mList.size() > 0 ? mList.get(0) : null;
    }

    /**
     * 更新已下载大小和总文件大小
     * @param fileId 文件ID
     * @param downloadSize 已下载大小
     * @param fileSize 文件大小
     */
    public static void updateSizes(final long fileId, final long downloadSize, final long fileSize) {
        // Both sizes are written every time, zero included, whereas updateDownloadInfo skips
        // values of zero or less.
        ContentValues values = new ContentValues();
        values.put("downloadsize", downloadSize);
        values.put("filesize", fileSize);

        final String where = "fileid =?";
        try {
            ContentResolver resolver = KGCommonApplication.getAppContext().getContentResolver();
            resolver.update(FileDownloadingContract.downloadingClassUri, values, where, new String[]{String.valueOf(fileId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

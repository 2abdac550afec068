/*
 * Reads and writes rows of the file table through the application's ContentResolver, using
 * FileContract.fileClassUri for single-table work and FileHolderContract.holderOwnerUri for
 * hand-built SELECTs that join file_holder and file_downloading. Writes go through toContentValues
 * or through per-column ContentValues. Reads pass their Cursor to cursorToFiles, which copies rows
 * into KGFile objects and closes it. Large key sets are cut by splitBatches into runs of at most
 * 100, or into chunks of 200 names, so each IN clause stays bounded. All methods are static and
 * share only two constant arrays and one empty list; most report failure by returning -1, 0,
 * false, null or an empty list.
 */
package com.zaltatro.common.filemanager.database;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.FileContract;
import com.zaltatro.common.filemanager.FileHolderContract;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.database.util.BatchProvider;
import com.zaltatro.framework.mirrordata.exception.MirrorDataException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileDao {
    /**
     * Projection used by most queries. It must include every column cursorToFiles reads with
     * getColumnIndexOrThrow; if one is missing, conversion throws on the first row and yields an
     * empty list. Some columns listed here, such as the singer and song pinyin fields and
     * lastmotifytime, are fetched but not copied onto KGFile by cursorToFiles.
     */
    private static final String[] FILE_COLUMNS = {
            "fileid", "fileuserkey", "filehash", "filesize", "extname", "filepath", "parentpath", "source",
            "musicname", "musichash", "qualitytype", "bitrate", "classid", "duration", "singer", "songname",
            "albumname", "downloadurl", "file_pinying_name", "file_pinying_name_simple", "file_digit_name",
            "file_digit_name_simple", "singer_pinying_name", "singer_pinying_name_simple", "singer_digit_name",
            "singer_digit_name_simple", "song_pinying_name", "song_pinying_name_simple", "song_digit_name",
            "song_digit_name_simple", "addedtime", "lastmotifytime", "author_id", "thumbnail"
    };

    /**
     * Single shared empty result that findByFiles and queryBatchByUserKeys return for empty input.
     * It is the same mutable ArrayList every time, so callers must not add to it.
     */
    private static final ArrayList<KGFile> EMPTY_FILES = new ArrayList<KGFile>(0);

    /**
     * 插入一个file对象
     *
     * @return 返回id
     */
    public static long insert(KGFile mfile) {
        // A null file skips the provider and yields -1, the same value as a failed or rejected
        // insert, so callers cannot tell the two apart.
        if (mfile != null) {
            long id = -1; // 特别注意，这里要初始化为-1
            // toContentValues stamps addedtime and lastmotifytime with the current time, so both
            // columns record the moment of the insert rather than any value carried on mfile.
            ContentValues values = toContentValues(mfile);
            try {
                Uri info = KGCommonApplication.getAppContext().getContentResolver()
                        .insert(FileContract.fileClassUri, values);
                // ContentResolver.insert can return null instead of throwing when no row is
                // written; id then keeps its initial value.
                if (info != null) {
                    // parseId reads the trailing numeric path segment of the returned Uri, which
                    // is the fileid the provider assigned to the new row.
                    id = ContentUris.parseId(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }

        return -1;
    }

    /**
     * Maps the stored fields of a KGFile to their columns, and musicfile must be non-null. No
     * fileid is written, so the provider assigns it. parentpath is derived from filepath rather
     * than taken from the object, and the is_form_yueku flag is stored as 1 or 0.
     */
    private static ContentValues toContentValues(KGFile musicfile) {
        ContentValues values = new ContentValues();

        values.put("musicname", musicfile.getMusicName());
        values.put("musichash", musicfile.getMusicHash());
        values.put("filehash", musicfile.getFileHash());
        values.put("singer", musicfile.getSinger());
        values.put("songname", musicfile.getSongName());
        values.put("albumname", musicfile.getAlbumName());
        values.put("mimetype", musicfile.getMimeType());
        values.put("fileuserkey", musicfile.getFileUserKey());

        values.put("qualitytype", musicfile.getQualityType());

        values.put("extname", musicfile.getExtName());
        values.put("filepath", musicfile.getFilePath());
        values.put("parentpath", FileUtils.getParentPath(musicfile.getFilePath()));
        values.put("source", musicfile.getSource());
        values.put("classid", musicfile.getClassId());

        values.put("downloadurl", musicfile.getDownloadUrl());

        values.put("file_pinying_name", musicfile.getFilePinyinName());
        values.put("file_pinying_name_simple", musicfile.getFilePinyinNameSimple());
        values.put("file_digit_name", musicfile.getFileDigitName());
        values.put("file_digit_name_simple", musicfile.getFileDigitNameSimple());

        values.put("singer_pinying_name", musicfile.getSingerPinyinName());
        values.put("singer_pinying_name_simple", musicfile.getSingerPinyinNameSimple());
        values.put("singer_digit_name", musicfile.getSingerDigitName());
        values.put("singer_digit_name_simple", musicfile.getSingerDigitNameSimple());

        values.put("song_pinying_name", musicfile.getSongPinyinName());
        values.put("song_pinying_name_simple", musicfile.getSongPinyinNameSimple());
        values.put("song_digit_name", musicfile.getSongDigitName());
        values.put("song_digit_name_simple", musicfile.getSongDigitNameSimple());

        // Each call reads the clock separately, so within one bulkInsert every row gets its own
        // millisecond value, and addedtime and lastmotifytime of one row can differ slightly.
        values.put("addedtime", System.currentTimeMillis());
        values.put("duration", musicfile.getDuration());

        values.put("filesize", musicfile.getFileSize());
        values.put("lastmotifytime", System.currentTimeMillis());

        values.put("author_id", musicfile.getAuthorId());

        values.put("is_form_yueku", musicfile.isFromYueku() ? 1 : 0);

        values.put("thumbnail", musicfile.getThumbnail());
        return values;
    }

    /**
     * 插入KGFile的同时，也插入FileHolder
     *
     * @param musicfile
     * @param mHolder   文件对应的holder
     * @return 文件插入的id
     */
    public static long insertWithHolder(KGFile musicfile, FileHolder mHolder) {
        // Both arguments must be non-null: musicfile is converted here, and mHolder is read only
        // after the file row exists.
        ContentValues values = toContentValues(musicfile);
        try {
            Uri info = KGCommonApplication.getAppContext().getContentResolver()
                    .insert(FileContract.fileClassUri, values);
            if (info != null) {
                long id = ContentUris.parseId(info);
                // The holder row is keyed by the id just assigned, so it can only be written after
                // the file insert succeeds. When the insert returns null, no holder is written and
                // -1 comes back.
                FileHolderDao.insertHolder(id, mHolder.getHolderName(), mHolder.getHolderType());
                return id;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 将coll的元素分成多个section
     *
     * @param size 总共的数量
     * @return 列表集合：集合的每一个元素都是都是由两个数字组成的数组，第一个数组代表开始的位置， 第二个数字代表需要截取的个数
     */
    private static int[][] splitBatches(int size) {
        // Zero or negative sizes give no batches, so callers loop zero times.
        if (size <= 0) {
            return new int[0][];
        }
        // batchCount is size/100 rounded up, and averageCount spreads size evenly over those
        // batches, also rounded up. Example: size 250 gives batchCount 3 and averageCount 84, so
        // the batches are {0,84}, {84,84} and {168,82}.
        int maxCountPerSection = 100;
        int batchCount = (size + maxCountPerSection - 1) / maxCountPerSection;
        int averageCount = (size + batchCount - 1) / batchCount;
        int[][] batches = new int[batchCount][];
        int countToLoad = size;
        for (int i = 0; i < batchCount; i++) {
            // Every batch but the last takes exactly averageCount items. The last takes the
            // remainder, which is always at least one because averageCount times (batchCount-1)
            // stays below size. That keeps the start index i*averageCount contiguous with the
            // previous batch, and averageCount never exceeds 100. Example: size 101 gives {0,51}
            // and {51,50}.
            int realCount = countToLoad <= averageCount ? countToLoad : averageCount;
            countToLoad -= realCount;
            batches[i] = new int[]{i * averageCount, realCount};
        }
        return batches;
    }

    /**
     * Inserts in slices from splitBatches, one bulkInsert per slice, and returns the sum of the
     * counts the provider reports; null or empty input returns 0. Slices are separate calls, so an
     * exception in a later slice propagates after the earlier slices are already stored.
     */
    public static int insertAll(KGFile[] files) {
        int count = 0;
        if (files != null && files.length != 0) {
            int[][] batches = splitBatches(files.length);
            for (int[] batch : batches) {
                // Copies the slice {start, count} out of files, with batch[0] as the start and
                // batch[1] as the length. Example: 250 files copy indices 0-83, 84-167 and
                // 168-249.
                final KGFile[] filesBatch = new KGFile[batch[1]];
                int fileIndex = batch[0];
                for (int fileIndexOfBatch = 0; fileIndexOfBatch < filesBatch.length; fileIndexOfBatch++) {
                    filesBatch[fileIndexOfBatch] = files[fileIndex];
                    fileIndex++;
                }
                count += bulkInsertBatch(filesBatch);
            }
        }
        return count;
    }

    /**
     * Converts each KGFile with toContentValues and hands the whole array to one bulkInsert,
     * returning whatever count the provider reports. Every element must be non-null, and no
     * exception is caught here.
     */
    private static int bulkInsertBatch(KGFile[] filesBatch) {
        int count = 0;
        if (filesBatch != null && filesBatch.length != 0) {
            ContentValues[] values = new ContentValues[filesBatch.length];
            for (int i = 0; i < filesBatch.length; i++) {
                values[i] = toContentValues(filesBatch[i]);
            }
            count = KGCommonApplication.getAppContext().getContentResolver()
                    .bulkInsert(FileContract.fileClassUri, values);
        }
        return count;
    }

    /**
     * Returns the number of rows removed, or 0 both when none matched and when the provider
     * throws.
     */
    public static int deleteById(long fileid) {
        String where = "fileid =?";
        try {
            return KGCommonApplication.getAppContext().getContentResolver()
                    .delete(FileContract.fileClassUri, where, new String[]{"" + fileid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns -1 for null or empty input and on failure, otherwise the number of deleted rows. The
     * ids are written straight into the SQL as numbers, so no selection arguments are passed.
     */
    public static int deleteByIds(long[] ids) {
        if (ids == null || ids.length == 0) {
            return -1;
        }
        StringBuffer where = new StringBuffer();
        where.append("fileid").append(" in (");
        // Each id is followed by a comma, and the trailing one is dropped afterwards; for {3, 7}
        // the clause becomes fileid in (3,7). The early empty check guarantees there is a comma to
        // remove.
        for (int i = 0; i < ids.length; i++) {
            where.append(ids[i]).append(",");
        }
        where.deleteCharAt(where.length() - 1);
        where.append(")");
        try {
            return KGCommonApplication.getAppContext().getContentResolver()
                    .delete(FileContract.fileClassUri, where.toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the row with the lowest fileid among those whose fileuserkey matches, or null when
     * none matches or the query throws.
     */
    public static KGFile getByUserKey(String userkey) {
        Cursor c = null;
        try {
            String where = "fileuserkey =?";
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(FileContract.fileClassUri, FILE_COLUMNS, where, new String[]{userkey}, "fileid");
            // cursorToFiles closes the cursor, so nothing else here has to.
            List<KGFile> lists = cursorToFiles(c);
            if (lists != null && lists.size() > 0) {
                return lists.get(0);
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 批量查询
     *
     * @param files 关键词：fileuserkey
     * @return 数据
     */
    public static ArrayList<KGFile> findByFiles(Collection<KGFile> files) {
        if (files == null || files.size() == 0) {
            return EMPTY_FILES;
        }
        ArrayList<KGFile> fileByFiles = new ArrayList<KGFile>();
        // One iterator is shared by all batches, so each batch resumes where the previous one
        // stopped; the collection must not change while this runs. Example: 250 files are queried
        // as 84, 84 and 82 keys.
        Iterator<KGFile> iterator = files.iterator();
        for (int[] batch : splitBatches(files.size())) {
            ArrayList<KGFile> filesBatch = new ArrayList<KGFile>();
            for (int fileIndexOfBatch = 0; fileIndexOfBatch < batch[1]; fileIndexOfBatch++) {
                // The hasNext guard stops the copy without an exception if the iterator runs out
                // before batch[1] items.
                if (iterator.hasNext()) {
                    filesBatch.add(iterator.next());
                }

            }
            // Each batch's matches are appended in provider order. A file with no matching row
            // contributes nothing, and a key stored on several rows yields all of them.
            ArrayList<KGFile> fileImBatch = queryBatchByUserKeys(filesBatch);
            if (fileImBatch != null && !fileImBatch.isEmpty()) {
                fileByFiles.addAll(fileImBatch);
            }
        }
        return fileByFiles;
    }

    /**
     * Queries every row whose fileuserkey is one of the batch's keys, binding each key as its own
     * placeholder. Batches come from findByFiles, so at most 100 placeholders are used, and any
     * failure leads to an empty list.
     */
    private static ArrayList<KGFile> queryBatchByUserKeys(Collection<KGFile> filesBatch) {
        if (filesBatch == null || filesBatch.size() == 0) {
            return EMPTY_FILES;
        }
        int index = 0;
        StringBuilder where = new StringBuilder();
        where.append("fileuserkey").append(" IN ( ");
        ArrayList<String> filekeys = new ArrayList<String>();
        // One ? is appended per file, with a comma after all but the last. For three files the
        // clause reads fileuserkey IN ( ?,?,?) and filekeys holds the three keys in the same
        // order.
        for (KGFile file : filesBatch) {
            where.append("?");
            filekeys.add(file.getFileUserKey());
            if (index < filesBatch.size() - 1) {
                where.append(",");
            }
            index++;
        }
        where.append(")");
        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(FileContract.fileClassUri, FILE_COLUMNS, where.toString(), filekeys.toArray(new String[]{}),
                            null);
        } catch (Exception e) {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        // If the query threw, c is still null and cursorToFiles returns an empty list.
        return cursorToFiles(c);
    }

    /**
     * Narrow projection for getFileIdsByPaths, which needs only the id and the path of each row.
     */
    private static final String[] ID_PATH_COLUMNS = {"fileid", "filepath"};

    /**
     * 主要是通过filepath去找fileid的id
     *
     * @param coll filepath
     * @return 返回路径对应的fileid的map
     */
    public static HashMap<String, Long> getFileIdsByPaths(Collection<KGFile> coll) {
        // The result maps filepath to fileid. Null or empty input returns an empty map, never
        // null.
        HashMap<String, Long> mFileIdMap = new HashMap<String, Long>();
        if (coll == null || coll.size() == 0) {
            return mFileIdMap;
        }
        int[][] pathBatches = splitBatches(coll.size());
        // More than 100 items are handled by recursion. Each slice of at most 100 is passed back
        // into this method, where it forms a single batch and takes the direct query below, and
        // the returned maps are merged. Example: 150 items become two slices of 75, each queried
        // once.
        if (pathBatches.length > 1) {
            Iterator<KGFile> iterator = coll.iterator();
            for (int[] batch : pathBatches) {
                ArrayList<KGFile> filesBatch = new ArrayList<KGFile>();
                for (int i = 0; i < batch[1] && iterator.hasNext(); i++) {
                    filesBatch.add(iterator.next());
                }
                mFileIdMap.putAll(getFileIdsByPaths(filesBatch));
            }
            return mFileIdMap;
        }
        int index = 0;
        StringBuilder where = new StringBuilder();
        where.append("filepath").append(" IN ( ");
        // Paths are bound in collection order. If a path is stored on several rows, the map keeps
        // the fileid of the row the cursor returns last, since later puts overwrite earlier ones.
        String[] filepaths = new String[coll.size()];
        for (KGFile file : coll) {
            where.append("?");
            filepaths[index] = file.getFilePath();
            if (index < coll.size() - 1) {
                where.append(",");
            }
            index++;
        }
        where.append(")");
        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(FileContract.fileClassUri, ID_PATH_COLUMNS, where.toString(), filepaths, null);
            if (c != null) {
                final int idColIdx = c.getColumnIndexOrThrow("fileid");
                final int pathColIdx = c.getColumnIndexOrThrow("filepath");
                // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never
                // runs and the map stays empty.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    final String fileIdFilePathMapKey = c.getString(pathColIdx);
                    final long fileIdFilePathMapValue = c.getLong(idColIdx);
                    mFileIdMap.put(fileIdFilePathMapKey, fileIdFilePathMapValue);
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return mFileIdMap;
    }

    /**
     * Returns the lowest-fileid row stored under exactly this path, or null. Unlike findByPath, it
     * uses FILE_COLUMNS as the projection.
     */
    public static KGFile getByPath(String path) {
        String where = "filepath =?";
        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(FileContract.fileClassUri, FILE_COLUMNS, where, new String[]{path}, "fileid");
            List<KGFile> lists = cursorToFiles(c);
            if (lists != null && lists.size() > 0) {
                return lists.get(0);
            }

        } catch (Exception e) {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return null;
    }

    /**
     * Returns the first row, by fileid, with the given musichash and qualitytype, or null; the
     * quality is bound as its decimal string. The null projection fetches all columns, which
     * covers every column cursorToFiles reads.
     */
    public static KGFile getByHashAndQuality(String hash, int quality) {
        String where = "musichash =? AND qualitytype=?";
        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(FileContract.fileClassUri, null, where, new String[]{hash, quality + ""}, "fileid");
            List<KGFile> lists = cursorToFiles(c);
            if (lists != null && lists.size() > 0) {
                return lists.get(0);
            }

        } catch (Exception e) {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return null;
    }

    /**
     * Returns every row with this musichash in fileid order. The result is an empty list, never
     * null, when nothing matches or the query fails.
     */
    public static List<KGFile> getByMusicHash(String hash) {
        String where = "musichash =?";
        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(FileContract.fileClassUri, FILE_COLUMNS, where, new String[]{hash}, "fileid");
        } catch (Exception e) {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        return cursorToFiles(c);
    }

    /**
     * 通过filehash查询数据
     *
     * @param hash filehash
     * @return KGFile list
     */
    public static List<KGFile> getByFileHash(String hash) {
        // Same shape as getByMusicHash but matches the filehash column, and it also never returns
        // null.
        String where = "filehash =?";
        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(FileContract.fileClassUri, FILE_COLUMNS, where, new String[]{hash}, "fileid");
        } catch (Exception e) {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        return cursorToFiles(c);
    }

    /**
     * Null or empty input returns null. All hashes go into one IN clause with no batching, so the
     * number of placeholders grows with the list.
     */
    public static Map<String, List<KGFile>> getByMusicHashes(List<String> musicHashList) {
        if (musicHashList == null || musicHashList.size() <= 0) {
            return null;
        }
        Map<String, List<KGFile>> resultMap = null;
        List<KGFile> fileList = null;

        ArrayList<String> args = new ArrayList<String>();
        StringBuilder hashInString = new StringBuilder();
        for (String thisMusicHash : musicHashList) {
            if (hashInString.length() != 0) {
                hashInString.append(", ");
            }
            hashInString.append("?");
            args.add(thisMusicHash);
        }
        // For two hashes the clause is musichash in (?, ?), with args in list order.
        String where = "musichash in (" + hashInString.toString() + ")";

        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(FileContract.fileClassUri, FILE_COLUMNS, where, args.toArray(new String[]{}), "musichash");
            // cursorToFiles already closes the cursor; the finally block covers the path where
            // this line is never reached.
            fileList = cursorToFiles(c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        // fileList is null only when the query threw. A query with no rows gives an empty,
        // non-null map.
        if (fileList != null) {
            resultMap = new HashMap<String, List<KGFile>>();
            String currentMusicHash = "";
            List<KGFile> currentFileList = new ArrayList<KGFile>();
            // Walks the sorted rows while keeping one open run. A row whose hash equals the
            // current one, ignoring case, joins the run; otherwise the finished run is stored and
            // a new one begins. The empty starting hash means the first row always opens a run,
            // and rows with an empty musichash are skipped. Example: hashes A, A, B give {A: [r1,
            // r2], B: [r3]}.
            for (KGFile thisFile : fileList) {
                if (thisFile != null && !TextUtils.isEmpty(thisFile.getMusicHash())) {
                    if (thisFile.getMusicHash().equalsIgnoreCase(currentMusicHash)) {
                        currentFileList.add(thisFile);
                    } else {
                        if (!TextUtils.isEmpty(currentMusicHash) && currentFileList.size() > 0) {
                            resultMap.put(currentMusicHash, currentFileList);
                        }

                        // The map key is the hash as stored in the first row of its run, which may
                        // differ in case from the caller's spelling.
                        currentMusicHash = thisFile.getMusicHash();
                        currentFileList = new ArrayList<KGFile>();
                        currentFileList.add(thisFile);
                    }
                }
            }

            // The last run has no following row to trigger its store, so it is saved here.
            if (!TextUtils.isEmpty(currentMusicHash) && currentFileList.size() > 0) {
                resultMap.put(currentMusicHash, currentFileList);
            }
        }
        return resultMap;
    }

    /**
     * 根据歌名查询文件列表,不包括MV
     *
     * @param musicName 歌名
     * @return 查询结果
     */
    public static List<KGFile> getByMusicName(String musicName) {
        // Passes isMV false, which excludes rows whose classid is 8 or 10.
        return getByMusicNameAndMv(musicName, false);
    }

    /**
     * 根据歌名查询文件列表
     *
     * @param musicName 歌名
     * @param isMV      是否是mv
     * @return 查询结果
     */
    public static List<KGFile> getByMusicNameAndMv(String musicName, boolean isMV) {
        // A null or empty name returns null rather than an empty list.
        if (TextUtils.isEmpty(musicName)) {
            return null;
        }

        // A row matches when musicname equals the name exactly, or when its path contains a slash,
        // the name and a dot, as in /music/Song.mp3 for the name Song. The classid part then keeps
        // only classid 8 or 10 when isMV is true and excludes both otherwise.
        StringBuilder where = new StringBuilder();
        where.append(" ( ");
        where.append("musicname").append(" = ?");
        where.append(" or ");
        where.append("filepath").append(" like ?");
        where.append(" ) and ");
        if (!isMV) {
            where.append(" ( classid <> 8");
            where.append(" and classid <> 10 ) ");
        } else {
            where.append(" ( classid = 8");
            where.append(" or classid = 10 ) ");
        }


        // The second argument wraps the name as %/name.%. Any % or _ inside the name also acts as
        // a LIKE wildcard.
        String[] args = new String[]{musicName, "%/" + musicName + ".%"};
        Cursor c = null;
        try {
            // Sorting by qualitytype in descending order puts the highest quality type first.
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(FileContract.fileClassUri, FILE_COLUMNS, where.toString(), args, "qualitytype DESC ");
        } catch (Exception e) {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        // A failed query leaves c null, which cursorToFiles turns into an empty list.
        return cursorToFiles(c);

    }

    public static List<KGFile> getByMusicNames(List<String> musicNameList) {
        // Same as getByMusicNamesAndMv, with rows whose classid is 8 or 10 excluded.
        return getByMusicNamesAndMv(musicNameList, false);
    }

    public static List<KGFile> getByMusicNamesAndMv(List<String> musicNameList, boolean isMV) {
        // Null or empty input returns null. Otherwise the result is a list, possibly empty.
        if (musicNameList == null || musicNameList.size() == 0) {
            return null;
        }

        List<KGFile> resultList = new ArrayList<KGFile>();
        List<String> curMusicNameList = new ArrayList<String>();
        int curCount = 0;

        // Names are sent in chunks of 200, each through its own queryByMusicNames call that binds
        // two arguments per name, so a full chunk uses 400 arguments. A chunk is flushed when it
        // reaches 200 names or at the last name. Example: 450 names run as 200, 200 and 50, and
        // the results are appended in that order.
        for (int i = 0; i < musicNameList.size(); i++) {
            curMusicNameList.add(musicNameList.get(i));
            curCount++;
            if (curCount >= 200 || i == musicNameList.size() - 1) {
                List<KGFile> curResutList = queryByMusicNames(curMusicNameList, isMV);
                // A chunk whose query failed returns null and is skipped, so the other chunks
                // still contribute.
                if (curResutList != null) {
                    resultList.addAll(curResutList);
                }

                curMusicNameList = new ArrayList<String>();
                curCount = 0;
            }
        }

        return resultList;
    }

    /**
     * 根据文件名进行查询
     *
     * @param musicNameList 文件名list
     * @param isMV          是否是mv
     * @return 查询的结果
     */
    public static List<KGFile> queryByMusicNames(List<String> musicNameList, boolean isMV) {
        if (musicNameList == null || musicNameList.size() == 0) {
            return null;
        }
        // Stays null if the query throws, so callers get null for a failure and a list, possibly
        // empty, otherwise.
        List<KGFile> fileList = null;
        // The first half of args holds the names, bound to the IN list, and the second half holds
        // one LIKE pattern per name, in the same order as the placeholders appear in the clause.
        String[] args = new String[musicNameList.size() * 2];
        StringBuilder namesBuilder = new StringBuilder();
        for (int i = 0; i < musicNameList.size(); i++) {
            if (namesBuilder.length() != 0) {
                namesBuilder.append(", ");
            }
            namesBuilder.append(" ? ");
            String thisMusicName = musicNameList.get(i);
            args[i] = thisMusicName;
        }
        StringBuilder wheBuilder = new StringBuilder();
        wheBuilder.append(" ( ");
        wheBuilder.append("musicname").append(" in (").append(namesBuilder.toString()).append(")");
        // Example for names a and b: ( musicname in ( ? ,  ? ) or filepath like ? or filepath like
        // ? ) followed by the classid filter, with args a, b, %/a.%, %/b.%.
        for (int i = 0; i < musicNameList.size(); i++) {
            String thisMusicName = musicNameList.get(i);
            wheBuilder.append(" or ");
            wheBuilder.append("filepath").append(" like ?");
            args[musicNameList.size() + i] = "%/" + thisMusicName + ".%";
        }
        wheBuilder.append(" ) and ");
        // Same classid rule as getByMusicNameAndMv.
        if (!isMV) {
            wheBuilder.append(" ( classid <> 8");
            wheBuilder.append(" and classid <> 10 ) ");
        } else {
            wheBuilder.append(" ( classid = 8");
            wheBuilder.append(" or classid = 10 ) ");
        }

        Cursor c = null;
        try {
            // Results are sorted by musicname, not by quality as in the single-name query.
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(FileContract.fileClassUri, FILE_COLUMNS, wheBuilder.toString(), args,
                            "musicname");
            fileList = cursorToFiles(c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        return fileList;
    }

    public static List<KGFile> getByMusicNameAndQuality(String musicName, int quality) {
        // Passes isMv false, so rows whose classid is 8 or 10 are excluded.
        return queryByMusicNameAndQuality(musicName, quality, false);
    }

    /**
     * 根据歌名和音质质量查询下载的file
     *
     * @param musicName 歌名
     * @param quality   音质
     * @param isMv      是否是mv
     * @return file list
     */
    public static List<KGFile> queryByMusicNameAndQuality(String musicName, int quality, boolean isMv) {
        // A null or empty name returns null.
        if (TextUtils.isEmpty(musicName)) {
            return null;
        }
        // The placeholders appear in the order musicname, filepath pattern, qualitytype, matching
        // args below; the classid filter has none. Example: the name Song with quality 2 binds
        // Song, %/Song.% and 2.
        StringBuilder where = new StringBuilder();
        where.append(" ( ");
        where.append("musicname").append(" = ?");
        where.append(" or ");
        where.append("filepath").append(" like ?");
        where.append(" ) ");

        where.append(" and ");
        where.append("qualitytype").append(" = ? ");

        where.append(" and ");

        if (!isMv) {
            where.append(" ( classid <> 8");
            where.append(" and classid <> 10 ) ");
        } else {
            where.append(" ( classid = 8");
            where.append(" or classid = 10 ) ");
        }

        String[] args = new String[]{musicName, "%/" + musicName + ".%", String.valueOf(quality)};
        Cursor c = null;
        try {

            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(FileContract.fileClassUri, FILE_COLUMNS, where.toString(), args, "qualitytype DESC ");
        } catch (Exception e) {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        // A failed query gives an empty list here, not null.
        return cursorToFiles(c);
    }

    /**
     * Returns the row with this fileid, or null when it is absent or the query fails; the id is
     * bound as its decimal string.
     */
    public static KGFile getById(long id) {
        String where = "fileid =?";
        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(FileContract.fileClassUri, FILE_COLUMNS, where, new String[]{"" + id}, "fileid");
            List<KGFile> lists = cursorToFiles(c);
            if (lists != null && lists.size() > 0) {
                return lists.get(0);
            }
        } catch (Exception e) {

            if (c != null) {
                c.close();
                c = null;
            }
        }

        return null;
    }

    /**
     * 多个ID集合
     *
     * @param ids idset
     * @return fileid where ...
     */
    public static List<KGFile> getByIds(long[] ids) {
        // Null or empty input returns null; otherwise the result is a list in fileid order, empty
        // on failure. The ids are written into the SQL as numbers, the same way deleteByIds does.
        if (ids == null || ids.length == 0) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        where.append("fileid").append(" in (");
        for (int i = 0; i < ids.length; i++) {
            where.append(ids[i]).append(",");
        }
        where.deleteCharAt(where.length() - 1);
        where.append(")");
        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(FileContract.fileClassUri, FILE_COLUMNS, where.toString(), null,
                            "fileid");
        } catch (Exception e) {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return cursorToFiles(c);
    }

    /**
     * 是否存在已下载的文件
     *
     * @param hash      音乐文件
     * @param musicName 歌名
     * @return 如果存在任何的hash或miscname与传递的一致，返回true
     */
    public static boolean hasExistingFile(String hash, String musicName) {
        // selection holds a condition that is used twice below: the file has a holder of type
        // LOCAL, or it has a holder of type LISTEN together with a file_downloading row whose
        // downloadstate is 1. The holder codes are written into the SQL as literals.
        StringBuilder selection = new StringBuilder();
        selection.append(" (");
        selection.append("file_holder").append(".").append("holdertype");
        selection.append(" = ").append(FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode());
        selection.append(" or ");
        selection.append(" (");
        selection.append("file_holder").append(".").append("holdertype");
        selection.append(" = ").append(FileHolderType.FILE_HOLDER_TYPE_LISTEN.getCode());
        selection.append(" and ");
        selection.append("file_downloading").append(".").append("downloadstate");
        selection.append(" = ")
                .append(1);
        selection.append(" )");
        selection.append(" )");
        // The whole SELECT joins file to file_holder and file_downloading on fileid and is passed
        // as the selection to holderOwnerUri. A row qualifies if its musichash equals hash or its
        // musicname contains musicName, and in both cases the holder condition must also hold.
        StringBuilder sql = new StringBuilder();

        sql.append("select ");
        sql.append("file").append(".").append("filepath");
        sql.append(" from ");
        sql.append("file").append(" left join ").append("file_holder").append(
                " on ");
        sql.append("file").append(".").append("fileid").append(" = ");
        sql.append("file_holder").append(".").append("fileid");

        sql.append(" left join ").append("file_downloading").append(" on ");
        sql.append("file").append(".").append("fileid").append(" = ");
        sql.append("file_downloading").append(".")
                .append("fileid");

        sql.append(" where ");
        sql.append(" (");
        sql.append("file").append(".").append("musichash")
                .append(" = ");
        sql.append("?");
        sql.append(" and ");
        sql.append(selection);
        sql.append(" )");

        sql.append(" OR ");

        sql.append(" (");
        sql.append("file").append(".").append("musicname")
                .append(" like ?");
        sql.append(" and ");
        sql.append(selection);
        sql.append(" )");

        boolean isExistFile = false;
        Cursor c = null;
        try {
            // hash passes through String.valueOf, so a null hash binds the text null. musicName is
            // wrapped as %name% for a substring match, so a null name becomes %null%.
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(FileHolderContract.holderOwnerUri, null, sql.toString(),
                            new String[]{String.valueOf(hash), "%" + musicName + "%"},
                            null);
            // A matching row is not enough: the method returns true only when the stored path
            // still exists on disk, and it stops at the first such path. Rows whose file is gone
            // are passed over.
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    final String filePath = c.getString(c.getColumnIndex("filepath"));
                    if (FileUtils.pathExists(filePath)) {
                        isExistFile = true;
                        break;
                    }
                    c.moveToNext();
                }
            }
        } catch (MirrorDataException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (MirrorDataException e) {
                    e.printStackTrace();
                }

            }
        }
        return isExistFile;
    }

    /**
     * 通过hash值与owner(包括local 和listen)的类型来查找文件
     */
    public static boolean isExistFileByHashAndHolder(String hash, int songQuality) {
        // Builds a SELECT over file left-joined to file_holder, filtered by musichash, optionally
        // by qualitytype, and by a holder type of LOCAL or LISTEN. The result is true when any
        // returned row's path exists on disk.
        StringBuilder sql = new StringBuilder();

        sql.append("select ");
        sql.append("file").append(".").append("fileid");
        sql.append(",");
        sql.append("file").append(".").append("qualitytype");
        sql.append(",");
        sql.append("file").append(".").append("filepath");
        sql.append(",");
        sql.append("file_holder").append(".").append("holdertype");
        sql.append(",");
        sql.append("file_holder").append(".").append("fileid");
        sql.append(" from ");
        sql.append("file").append(" left join ").append("file_holder").append(
                " on ");
        sql.append("file").append(".").append("fileid").append(" = ");
        sql.append("file_holder").append(".").append("fileid");
        sql.append(" where ");
        sql.append("file").append(".").append("musichash").append(" =? and ");
        // A songQuality of -1 means any quality: the qualitytype test and its placeholder are left
        // out, and only the opening parenthesis of the holder test is written. Example: with
        // quality 3 the tail reads file.musichash =? and file.qualitytype =? and
        // (file_holder.holdertype =? or file_holder.holdertype =? ) with four arguments.
        if (songQuality == -1) {
            sql.append(" ( ");
        } else {
            sql.append("file").append(".").append("qualitytype").append(
                    " =? and (");
        }
        sql.append("file_holder").append(".").append("holdertype")
                .append(" =? or ");
        sql.append("file_holder").append(".").append("holdertype")
                .append(" =? )");
        DebugLog.d("MusicFeesUtils", "isExistFileByHashAndHolder \n" + sql);

        String[] args;
        // The argument order mirrors the placeholders: the hash, then the quality only when it is
        // not -1, then the LOCAL and LISTEN codes as strings.
        if (songQuality == -1) {
            args = new String[]{hash, FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode() + "",
                    FileHolderType.FILE_HOLDER_TYPE_LISTEN.getCode() + ""};
        } else {
            args = new String[]{hash, songQuality + "", FileHolderType.FILE_HOLDER_TYPE_LOCAL.getCode() + "",
                    FileHolderType.FILE_HOLDER_TYPE_LISTEN.getCode() + ""};
        }

        boolean isExistFile = false;
        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(FileHolderContract.holderOwnerUri, null, sql.toString(), args, null);
            if (c != null) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // holdertype is read only for logging; the result depends solely on whether
                    // the path exists.
                    final String filePath = c.getString(c.getColumnIndex("filepath"));
                    final int holder = c.getInt(c.getColumnIndex("holdertype"));
                    DebugLog.d("MusicFeesUtils", "isExistFileByHashAndHolder holder = " + holder);
                    if (FileUtils.pathExists(filePath)) {
                        isExistFile = true;
                        break;
                    }
                    c.moveToNext();
                }
            }
        } catch (MirrorDataException e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (MirrorDataException e) {
                    e.printStackTrace();
                }

            }
        }
        return isExistFile;
    }

    /**
     * 通过hashString 与holderType 来查询file 及holder表
     */
    public static List<KGFile> getByHashAndHolder(String hash, int holderType) {
        // The WHERE test on file_holder.holdertype drops files that have no holder row, so the
        // left join acts like an inner join here. SELECT * returns the columns of both tables,
        // which includes every column cursorToFiles reads.
        String sql = "SELECT * FROM file LEFT JOIN file_holder ON file.fileid = file_holder.fileid WHERE musichash = ? AND file_holder.holdertype = ?";

        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver()
                    .query(FileHolderContract.holderOwnerUri, null, sql, new String[]{hash, "" + holderType}, null);
        } catch (Exception e) {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return cursorToFiles(c);
    }

    public static void updatePath(long id, String path) {
        // Empty paths are ignored. Only filepath is written, so parentpath keeps its stored value,
        // whereas updateNames recomputes it.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("filepath", path);
            String where = "fileid =?";
            KGCommonApplication.getAppContext().getContentResolver()
                    .update(FileContract.fileClassUri, values, where, new String[]{"" + id});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void updateHashes(Long id, String fileHash, String musicHash) {
        // Each hash is written only when it is non-empty, so either can be updated alone, and with
        // both empty no update is sent. The boxed id is concatenated into the argument, so a null
        // id binds the text null.
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(fileHash)) {
            values.put("filehash", fileHash);
        }
        if (!TextUtils.isEmpty(musicHash)) {
            values.put("musichash", musicHash);
        }
        if (values.size() == 0) {
            return;
        }
        try {
            String where = "fileid =?";
            KGCommonApplication.getAppContext().getContentResolver()
                    .update(FileContract.fileClassUri, values, where, new String[]{"" + id});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据文件名更新作者ID
     *
     * @param authorId 作者ID
     * @param fileName 文件名
     */
    public static boolean updateAuthorByName(int authorId, String fileName) {
        // Non-positive author ids are rejected without touching the provider. Every row whose
        // musicname equals fileName gets the id. The result is true when at least one row changed,
        // and false otherwise or on failure.
        if (authorId > 0) {
            try {
                ContentValues values = new ContentValues();
                values.put("author_id", authorId);
                StringBuilder whereBuilder = new StringBuilder();
                whereBuilder.append("musicname").append(" =? ");
                int updateRowCount = KGCommonApplication.getAppContext().getContentResolver()
                        .update(FileContract.fileClassUri, values, whereBuilder.toString(),
                                new String[]{fileName});
                return updateRowCount > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 根据歌曲Hash更新作者ID
     *
     * @param authorId 作者Id
     * @param hash     歌曲hash
     */
    public static boolean updateAuthorByHash(int authorId, String hash) {
        // Same rule as updateAuthorByName, but rows are selected by musichash.
        if (authorId > 0) {
            try {
                ContentValues values = new ContentValues();
                values.put("author_id", authorId);
                StringBuilder whereBuilder = new StringBuilder();
                whereBuilder.append("musichash").append(" = ?");
                int updateRowCount = KGCommonApplication.getAppContext().getContentResolver()
                        .update(FileContract.fileClassUri, values, whereBuilder.toString(),
                                new String[]{hash});
                return updateRowCount > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 更新下载添加时间
     */
    public static void updateAddedTime(long fileid, String newAddedTime) {
        try {
            ContentValues values = new ContentValues();
            // The new time is stored exactly as the given string, whereas toContentValues stores a
            // long millisecond value.
            values.put("addedtime", newAddedTime);
            String where = "fileid = ?";
            KGCommonApplication.getAppContext().getContentResolver().update(FileContract.fileClassUri, values, where,
                    new String[]{String.valueOf(fileid)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将本地file的musichash更新为新的musichash
     *
     * @param oldMusicHash 本地的musichash
     * @param newMusicHash 新的musichash
     */
    public static void updateMusicHash(String oldMusicHash, String newMusicHash) {
        // Both hashes must be non-empty, or nothing changes. Every row carrying oldMusicHash is
        // rewritten, and the number of rows changed is only logged.
        if (TextUtils.isEmpty(oldMusicHash) || TextUtils.isEmpty(newMusicHash)) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("musichash", newMusicHash);
            String where = "musichash =?";
            final int count = KGCommonApplication.getAppContext().getContentResolver()
                    .update(FileContract.fileClassUri, values, where,
                            new String[]{oldMusicHash});
            DebugLog.i("BLUE", "updateMusicHash success count is " + count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void batchUpdateMusicHashes(HashMap<String, String> correctMusicHashMap) {
        // Collects one update per map entry, each moving rows from the old hash (the key) to the
        // new hash (the value), and applies them together through BatchProvider.applyBatch2. The
        // map must be non-null.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (Iterator<Map.Entry<String, String>> iterator = correctMusicHashMap.entrySet().iterator(); iterator
                .hasNext(); ) {
            Map.Entry<String, String> musicIdMap = iterator.next();
            String oldMusicHash = musicIdMap.getKey();
            String newMusicHash = musicIdMap.getValue();
            // Entries with an empty side are skipped, and so are entries whose old hash ends with
            // the new one, which covers equal hashes. Example: old ABC with new BC is skipped,
            // while old ABC with new XYZ is queued.
            if (!TextUtils.isEmpty(oldMusicHash) && !TextUtils.isEmpty(newMusicHash) && !oldMusicHash
                    .endsWith(newMusicHash)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("musichash", newMusicHash);
                String where = "musichash =?";
                ops.add(ContentProviderOperation.newUpdate(FileContract.fileClassUri)
                        .withValues(contentValues)
                        .withSelection(where, new String[]{
                                oldMusicHash
                        }).build());
            }
        }
        // Runs even when every entry was skipped, with an empty list.
        BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), ops);
    }

    public static void updateMediaInfo(long fileid, int bitrate, long duration, long filesize, String extname) {
        // Only meaningful values are written: a non-empty extension and positive bitrate, duration
        // and size. Example: (id, 0, 180000, 0, "mp3") updates only duration and extname. If no
        // value qualifies, no update is sent.
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(extname)) {
            values.put("extname", extname);
        }
        if (bitrate > 0) {
            values.put("bitrate", bitrate);
        }
        if (duration > 0) {
            values.put("duration", duration);
        }

        if (filesize > 0) {
            values.put("filesize", filesize);
        }

        if (values.size() == 0) {
            return;
        }
        String where = "fileid =?";
        try {
            KGCommonApplication.getAppContext().getContentResolver()
                    .update(FileContract.fileClassUri, values, where, new String[]{"" + fileid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateNames(KGFile file) {
        if (file == null || file.getFileId() == -1) {
            // 如果file == null 或者file.getFileId() 是-1的话，退出
            return;
        }
        String where = "fileid =?";
        // Partial update: each column is written only when the file carries a non-empty value, so
        // blank fields on the object never erase stored data.
        ContentValues values = new ContentValues();
        // file name
        if (!TextUtils.isEmpty(file.getFilePinyinName())) {
            values.put("file_pinying_name", file.getFilePinyinName());
        }
        if (!TextUtils.isEmpty(file.getFilePinyinNameSimple())) {
            values.put("file_pinying_name_simple", file.getFilePinyinNameSimple());
        }
        if (!TextUtils.isEmpty(file.getFileDigitName())) {
            values.put("file_digit_name", file.getFileDigitName());
        }
        if (!TextUtils.isEmpty(file.getFileDigitNameSimple())) {
            values.put("file_digit_name_simple", file.getFileDigitNameSimple());
        }

        // other
        if (!TextUtils.isEmpty(file.getFilePath())) {
            // parentpath is derived from filepath, but filepath itself is not written here;
            // updatePath does that.
            values.put("parentpath", FileUtils.getParentPath(file.getFilePath()));
        }
        if (!TextUtils.isEmpty(file.getExtName())) {
            values.put("extname", file.getExtName());
        }

        if (!TextUtils.isEmpty(file.getMimeType())) {
            values.put("mimetype", file.getMimeType());
        }

        // key info
        if (!TextUtils.isEmpty(file.getMusicName())) {
            values.put("musicname", file.getMusicName());
        }

        // A negative quality type counts as unset and leaves the stored value alone.
        if (file.getQualityType() >= 0) {
            values.put("qualitytype", file.getQualityType());
        }

        // display info
        if (!TextUtils.isEmpty(file.getSinger())) {
            values.put("singer", file.getSinger());
        }

        if (!TextUtils.isEmpty(file.getSongName())) {
            values.put("songname", file.getSongName());
        }

        // singer
        if (!TextUtils.isEmpty(file.getSingerPinyinName())) {
            values.put("singer_pinying_name", file.getSingerPinyinName());
        }
        if (!TextUtils.isEmpty(file.getSingerPinyinNameSimple())) {
            values.put("singer_pinying_name_simple", file.getSingerPinyinNameSimple());
        }
        if (!TextUtils.isEmpty(file.getSingerDigitName())) {
            values.put("singer_digit_name", file.getSingerDigitName());
        }
        if (!TextUtils.isEmpty(file.getSingerDigitNameSimple())) {
            values.put("singer_digit_name_simple", file.getSingerDigitNameSimple());
        }

        // song name
        if (!TextUtils.isEmpty(file.getSongPinyinName())) {
            values.put("song_pinying_name", file.getSongPinyinName());
        }
        if (!TextUtils.isEmpty(file.getSongPinyinNameSimple())) {
            values.put("song_pinying_name_simple", file.getSongPinyinNameSimple());
        }
        if (!TextUtils.isEmpty(file.getSongDigitName())) {
            values.put("song_digit_name", file.getSongDigitName());
        }
        if (!TextUtils.isEmpty(file.getSongDigitNameSimple())) {
            values.put("song_digit_name_simple", file.getSongDigitNameSimple());
        }
        if (!TextUtils.isEmpty(file.getThumbnail())) {
            values.put("thumbnail", file.getThumbnail());
        }

        // Errors are printed and swallowed, and nothing reports whether any row changed.
        try {
            KGCommonApplication.getAppContext().getContentResolver().update(FileContract.fileClassUri,
                    values, where, new String[]{"" + file.getFileId()});
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Cursor转换成KGFile对象
     *
     * @param c 游标
     * @return 转换完成的KGFile List
     */
    private static ArrayList<KGFile> cursorToFiles(Cursor c) {
        // Always returns a non-null list; a null cursor gives an empty one.
        ArrayList<KGFile> list = new ArrayList<KGFile>();

        if (c != null) {
            try {
                // Each row becomes a fresh KGFile. getColumnIndexOrThrow needs every named column
                // in the projection. If one is missing it throws on the first row, the catch
                // prints the error, and the rows already converted are returned.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    KGFile mfile = new KGFile();
                    mfile.setFileId(c.getLong(c.getColumnIndexOrThrow("fileid")));
                    mfile.setFileUserKey(c.getString(c.getColumnIndexOrThrow("fileuserkey")));
                    mfile.setFileHash(c.getString(c.getColumnIndexOrThrow("filehash")));
                    mfile.setFileSize(c.getLong(c.getColumnIndexOrThrow("filesize")));
                    mfile.setExtName(c.getString(c.getColumnIndexOrThrow("extname")));
                    mfile.setFilePath(c.getString(c.getColumnIndexOrThrow("filepath")));
                    mfile.setParentPath(c.getString(c.getColumnIndexOrThrow("parentpath")));
                    mfile.setSource(c.getString(c.getColumnIndexOrThrow("source")));

                    mfile.setMusicName(c.getString(c.getColumnIndexOrThrow("musicname")));
                    mfile.setMusicHash(c.getString(c.getColumnIndexOrThrow("musichash")));

                    mfile.setQualityType(c.getInt(c.getColumnIndexOrThrow("qualitytype")));
                    mfile.setBitrate(c.getInt(c.getColumnIndexOrThrow("bitrate")));
                    mfile.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));

                    mfile.setSinger(c.getString(c.getColumnIndexOrThrow("singer")));
                    mfile.setSongName(c.getString(c.getColumnIndexOrThrow("songname")));
                    mfile.setAlbumName(c.getString(c.getColumnIndexOrThrow("albumname")));
                    mfile.setDownloadUrl(c.getString(c.getColumnIndexOrThrow("downloadurl")));

                    mfile.setFilePinyinName(c.getString(c.getColumnIndexOrThrow("file_pinying_name")));
                    mfile.setFilePinyinNameSimple(c.getString(c.getColumnIndexOrThrow("file_pinying_name_simple")));
                    mfile.setFileDigitName(c.getString(c.getColumnIndexOrThrow("file_digit_name")));
                    mfile.setFileDigitNameSimple(c.getString(c.getColumnIndexOrThrow("file_digit_name_simple")));
                    // addedtime is read back as text even though toContentValues writes it as a
                    // long.
                    mfile.setAddedTime(c.getString(c.getColumnIndexOrThrow("addedtime")));
                    mfile.setClassId(c.getInt(c.getColumnIndexOrThrow("classid")));

                    mfile.setAuthorId(c.getInt(c.getColumnIndexOrThrow("author_id")));
                    mfile.setThumbnail(c.getString(c.getColumnIndexOrThrow("thumbnail")));

                    list.add(mfile);
                    c.moveToNext();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed here whether conversion finished or failed, so callers must
                // not use it afterwards.
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
        }
        return list;

    }

    /**
     * 更新文件信息
     */
    public static boolean updateFile(KGFile musicfile) {
        // Needs a non-null file with a real fileid; null or an id of -1 returns false.
        if (musicfile == null || musicfile.getFileId() == -1) {
            return false;
        }
        boolean success = false;
        String where = "fileid =?";
        // Unlike updateNames, every listed column is written unconditionally, so a null field on
        // musicfile overwrites the stored value. Path, hashes and quality are not written, but
        // parentpath is recomputed from the file's path.
        ContentValues values = new ContentValues();
        values.put("singer", musicfile.getSinger());
        values.put("songname", musicfile.getSongName());
        values.put("musicname", musicfile.getMusicName());

        values.put("file_pinying_name", musicfile.getFilePinyinName());
        values.put("file_pinying_name_simple", musicfile.getFilePinyinNameSimple());
        values.put("file_digit_name", musicfile.getFileDigitName());
        values.put("file_digit_name_simple", musicfile.getFileDigitNameSimple());

        // singer
        values.put("singer_pinying_name", musicfile.getSingerPinyinName());
        values.put("singer_pinying_name_simple", musicfile.getSingerPinyinNameSimple());
        values.put("singer_digit_name", musicfile.getSingerDigitName());
        values.put("singer_digit_name_simple", musicfile.getSingerDigitNameSimple());

        // song name
        values.put("song_pinying_name", musicfile.getSongPinyinName());
        values.put("song_pinying_name_simple", musicfile.getSongPinyinNameSimple());
        values.put("song_digit_name", musicfile.getSongDigitName());
        values.put("song_digit_name_simple", musicfile.getSongDigitNameSimple());

        values.put("parentpath", FileUtils.getParentPath(musicfile.getFilePath()));

        values.put("thumbnail", musicfile.getThumbnail());
        try {
            final int count = KGCommonApplication.getAppContext().getContentResolver()
                    .update(FileContract.fileClassUri, values, where,
                            new String[]{"" + musicfile.getFileId()});
            // true when at least one row matched the id.
            success = count > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public static KGFile[] getArrayByIds(long[] fileIds) {
        // Null or empty input returns null. Otherwise the result is an array, empty when nothing
        // matches or the query fails, since cursorToFiles never returns null.
        if (fileIds == null || fileIds.length == 0) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        int count = fileIds.length;
        where.append("fileid").append(" IN (");
        // Commas go only between ids, so {4, 9} gives fileid IN (4,9).
        for (int i = 0; i < count; i++) {
            where.append(fileIds[i]);
            if (count - i > 1) {
                where.append(",");
            }
        }
        where.append(")");
        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver().query(FileContract.fileClassUri, null,
                    where.toString(), null, "fileid");
        } catch (Exception e) {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        List<KGFile> mlist = cursorToFiles(c);
        KGFile[] files = mlist != null ? mlist.toArray(new KGFile[mlist.size()]) : null;

        return files;
    }

    public static KGFile findByPath(String path) {
        // Like getByPath, but the null projection fetches every column. It returns the
        // lowest-fileid match or null.
        String where = "filepath=?";
        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver().query(FileContract.fileClassUri, null,
                    where.toString(), new String[]{path}, "fileid");
        } catch (Exception e) {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        List<KGFile> mlist = cursorToFiles(c);
        return mlist != null && mlist.size() > 0 ? mlist.get(0) : null;
    }

    /**
     * 根据文件id fileId 音乐哈希 musicHash 文件名查询音乐作者ID
     *
     * @return 音乐作者ID
     */
    public static int getAuthorId(long fileId, String hash, String musicName) {
        Cursor cursor = null;
        try {
            // Empty arguments are replaced by the text null so that each placeholder still gets a
            // value. When the name and the hash are both empty and fileId is 0, nothing is left to
            // match on and 0 is returned at once.
            if (TextUtils.isEmpty(musicName)) {
                musicName = "null";
                if (TextUtils.isEmpty(hash) && fileId == 0) {
                    return 0;
                }
            }
            if (TextUtils.isEmpty(hash)) {
                hash = "null";
            }

            // Any one criterion is enough: a row matches on fileid, musichash or musicname.
            // Example: getAuthorId(0, empty hash, Song) binds 0, null and Song.
            String where = "fileid =? OR musichash =? OR musicname =? ";

            cursor = KGCommonApplication.getAppContext()
                    .getContentResolver()
                    .query(
                            FileContract.fileClassUri,
                            new String[]{"author_id"},
                            where,
                            new String[]{String.valueOf(fileId), hash, musicName},
                            null);
            // No sort order is given, so the author_id of whichever matching row comes first is
            // returned, and the loop body returns on its first pass. The method returns 0 when
            // nothing matches or the query fails.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    return cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow("author_id"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}

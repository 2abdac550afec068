/*
 * Keeps a table of offline playlist operations behind one provider URI; each row is tagged with an
 * operation type and the user account it belongs to. The insert paths first cancel against a
 * paired type (song types 1 and 2, playlist types 4 and 5). Matches are dropped from the input and
 * their stored rows deleted before the rest is bulk inserted. Reads filter by type and by the
 * accounts from KGPlayListDao.getLoginAccounts. Reads and inserts return empty or do nothing when
 * no user name is set. Updates rewrite song ids or server list ids, and deletes are batched as one
 * operation per list or song.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.util.BatchProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用户歌单离线操作表的读写，包括歌曲ID（sid）的更新
 */
public class PlaylistOfflineDao {

    /**
     * 批量插入
     */
    public static void insertSongs(int type, List<PlaylistMusic> kgSongs, Playlist playlist) {
        // Rows are stamped with the current user name, so without one nothing is written.
        if (TextUtils.isEmpty(UserSettings.getUserName())) {
            return;
        }

        // 过滤重复歌曲
        kgSongs = filterDuplicateSongs(type, kgSongs, playlist);
        // filterDuplicateSongs removes matched songs from the list passed in, so the caller's list
        // is shortened too. The array is sized from the filtered list, which leaves no null slots.
        ContentValues[] cvArray = new ContentValues[kgSongs.size()];

        for (int i = 0; i < kgSongs.size(); i++) {
            PlaylistMusic kgSong = kgSongs.get(i);

            ContentValues cv = new ContentValues();
            cv.put("type", type);
            cv.put("localListId", playlist.getPlaylistId());
            cv.put("serverListId", playlist.getListId());
            cv.put("playlistName", playlist.getName());
            cv.put("listVersion", playlist.getVersion());
            cv.put("musicId", kgSong.getMusicId());
            cv.put("hashValue", kgSong.getMusic().getHashValue());
            cv.put("sqHashValue", kgSong.getMusic().getSqHash());
            cv.put("h320HashValue", kgSong.getMusic().getHash320());
            cv.put("duration", kgSong.getMusic().getDuration());
            cv.put("size", kgSong.getMusic().getSize());
            cv.put("weight", kgSong.getWeight());
            cv.put("bitrate", kgSong.getMusic().getBitrate());
            cv.put("displayName", kgSong.getMusic().getDisplayName());
            // Every row gets the extension mp3 and status 0, whatever the song itself carries.
            cv.put("extname", "mp3");
            cv.put("fileID", kgSong.getFileId());
            cv.put("fee_album_id", kgSong.getFeeAlbumId());
            cv.put("status", 0);
            cv.put("useraccount", UserSettings.getUserName());
            cvArray[i] = cv;
        }

        // The array is passed whole to BatchProvider, even when filtering has left it empty.
        BatchProvider.bulkInsertBatched(KGCommonApplication.getAppContext(),
                PlaylistOperateUris.playlistOperateOpenUri, cvArray);
    }

    /**
     * 从待插入的歌曲中移除另一类型里同一歌单已存在的歌曲，并删除另一类型里的这些记录
     * 
     * @param type     需要插入的类型
     * @param kgSongs 需要被验证的歌曲
     * @param playlist 被验证指定的歌单
     * @return 过滤后的歌曲
     */
    private static List<PlaylistMusic> filterDuplicateSongs(int type, List<PlaylistMusic> kgSongs,
            Playlist playlist) {
        // Only 1 and 2 pair up: type 1 checks against 2, and every other type, 2 included, checks
        // against 1.
        int otherType;
        if (type == 1) {
            otherType = 2;
        } else {
            otherType = 1;
        }

        // 查询数据表里已存在的歌曲
        List<PlaylistMusic> songs = getSongsByPlaylist(otherType, playlist.getPlaylistId());

        // id相同或hash相同视为同一首歌
        List<KGMusic> deletesongs = new ArrayList<KGMusic>();

        // Each stored song of the other type cancels at most one incoming song, the first with the
        // same musicId or hash. For example, with stored ids 5 and 8 and incoming ids 5, 5 and 9,
        // only the first incoming 5 is removed and the stored 5 deleted, so 5 and 9 remain to
        // insert.
        for (int i = 0; i < songs.size(); i++) {
            PlaylistMusic kgSong = songs.get(i);
            for (int j = 0; j < kgSongs.size(); j++) {
                PlaylistMusic tempSong = kgSongs.get(j);
                if (tempSong.getMusicId() == kgSong.getMusicId() || isSameSong(kgSong, tempSong)) {
                    // The break right after removing keeps the index loop valid, since the inner
                    // iteration stops as soon as kgSongs shrinks.
                    kgSongs.remove(tempSong);

                    deletesongs.add(kgSong.getMusic());
                    break;
                }
            }
        }
        long[] deleteSongIdArray = new long[deletesongs.size()];
        for (int i = 0; i < deletesongs.size(); i++) {
            // The ids come from the stored song's music, which getSongsByPlaylist fills with the
            // same musicId as the song.
            deleteSongIdArray[i] = deletesongs.get(i).getMusicId();
        }

        // deleteSongs limits the deletion to the other type and this local list.
        if (deletesongs.size() > 0)
            deleteSongs(otherType, deleteSongIdArray, playlist.getPlaylistId());

        return kgSongs;
    }

    /**
     * Compares only the main hash, ignoring case, so "ABC12" and "abc12" match. A null song or
     * music, an empty or null first hash, or a null second hash gives false, so two songs without
     * hashes never match here.
     */
    public static boolean isSameSong(PlaylistMusic song1, PlaylistMusic song2) {
        if (song1 == null || song2 == null || song1.getMusic() == null || song2.getMusic() == null)
            return false;

        // hash相同（忽略大小写）
        if (TextUtils.isEmpty(song1.getMusic().getHashValue()) || song2.getMusic().getHashValue() == null) {
            return false;
        } else if (song1.getMusic().getHashValue().toLowerCase()
                .equals(song2.getMusic().getHashValue().toLowerCase())) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 过滤重复歌单
     * 
     * @param type  需要插入的类型
     * @param playlists 需要被验证的歌单数组
     * @return 过滤后的歌单数组
     */
    private static List<Playlist> filterDuplicatePlaylists(int type, List<Playlist> playlists) {
        int otherType;
        // Only playlist types 4 and 5 pair up: 5 checks against 4, and every other type checks
        // against 5.
        if (type == 5) {
            otherType = 4;
        } else {
            otherType = 5;
        }

        // 查询数据表里已存在的歌单
        List<Playlist> tempLists = getPlaylistsByType(otherType);
        List<Integer> opPlaylistIds = new ArrayList<Integer>();
        for (int i = 0; i < tempLists.size(); i++) {
            Playlist tempList = tempLists.get(i);
            for (int j = 0; j < playlists.size(); j++) {
                Playlist playlist = playlists.get(j);
                // id一样认为是同一个歌单
                if (playlist.getPlaylistId() != 0 && playlist.getPlaylistId() == tempList.getPlaylistId()) {
                    opPlaylistIds.add(playlist.getPlaylistId());
                    // As with songs, the caller's list is shortened in place and the break keeps
                    // the index loop valid. Each stored playlist cancels at most one incoming one.
                    playlists.remove(playlist);
                    break;
                }
            }
        }

        // Type -1 drops the type condition, so every row with a matched localListId is deleted,
        // whatever its type, not only the other type's rows.
        if (opPlaylistIds.size() > 0)
            deletePlaylistsById(opPlaylistIds, -1);

        return playlists;
    }

    /**
     * 插入单个歌单
     * 
     * @param type
     * @param kgPlaylist
     */
    public static void insertPlaylist(int type, Playlist kgPlaylist) {
        // The playlist is wrapped in a mutable ArrayList because the duplicate filter removes from
        // the list it receives.
        List<Playlist> playlists = new ArrayList<Playlist>();
        playlists.add(kgPlaylist);
        insertPlaylists(type, playlists);
    }

    /**
     * 批量插入歌单
     * 
     * @param type
     * @param playlists
     */
    public static void insertPlaylists(int type, List<Playlist> playlists) {
        if (TextUtils.isEmpty(UserSettings.getUserName())) {
            return;
        }

        // 过滤重复歌单
        playlists = filterDuplicatePlaylists(type, playlists);
        // The array is sized after filtering, so dropped playlists leave no null slots.
        ContentValues[] cvArray = new ContentValues[playlists.size()];
        ArrayList<ContentProviderOperation> delOperationList = new ArrayList<ContentProviderOperation>();

        for (int i = 0; i < playlists.size(); i++) {
            Playlist playlist = playlists.get(i);

            ContentValues cv = new ContentValues();
            cv.put("type", type);
            cv.put("localListId", playlist.getPlaylistId());
            cv.put("serverListId", playlist.getListId());
            cv.put("playlistName", playlist.getName());
            cv.put("listVersion", playlist.getVersion());
            cv.put("weight", playlist.getWeight());
            cv.put("status", 0);
            cv.put("useraccount", UserSettings.getUserName());
            cvArray[i] = cv;

            // Type 3 replaces rather than appends: for each playlist, a delete of earlier type 3
            // rows with the same localListId is queued.
            if (type == 3) {
                // 删除原来的列表
                StringBuilder whereClause = new StringBuilder();
                whereClause.append("localListId").append(" =? ");
                whereClause.append(" AND ");
                whereClause.append("type").append(" = ").append(type);
                String[] whereArgs = new String[] {
                        String.valueOf(playlist.getPlaylistId())
                };
                // The queued deletes run before the bulk insert below. Run afterwards, they would
                // also match and remove the rows just inserted.
                delOperationList.add(ContentProviderOperation
                        .newDelete(PlaylistOperateUris.playlistOperateOpenUri)
                        .withSelection(whereClause.toString(), whereArgs).build());
            }

        }
        // 删除
        if (delOperationList.size() > 0)
            BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), delOperationList);
        // 插入
        BatchProvider.bulkInsertBatched(KGCommonApplication.getAppContext(),
                PlaylistOperateUris.playlistOperateOpenUri, cvArray);
    }

    /**
     * 更新歌曲ID
     * 
     * @param oldId
     * @param newId
     */
    public static void updateMusicId(long oldId, long newId) {
        // Rewrites musicId in every row that holds oldId, across all types, lists and accounts.
        // For example, oldId 10 and newId 20 turn each row with musicId 10 into 20.
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("musicId").append(" =? ");
        String[] whereArgs = new String[] {
                String.valueOf(oldId)
        };

        ContentValues values = new ContentValues(1);
        values.put("musicId", newId);

        // 更新
        KGCommonApplication.getAppContext().getContentResolver()
                .update(PlaylistOperateUris.playlistOperateOpenUri,
                        values, whereClause.toString(), whereArgs);
    }

    /**
     * 批量更新歌曲ID
     * 
     * @param correctSidMap 老ID到新ID的映射
     */
    public static void updateMusicIds(HashMap<Long, Long> correctSidMap) {
        ArrayList<ContentProviderOperation> upOperationList = new ArrayList<ContentProviderOperation>();
        Iterator<Map.Entry<Long, Long>> iterator = correctSidMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, Long> musicIdMap = iterator.next();
            long oldId = musicIdMap.getKey();
            long newId = musicIdMap.getValue();
            // Identity pairs are skipped, so a map of 10 to 20 and 30 to 30 queues one update.
            // Each update binds the old id as an argument and applies across all types and
            // accounts.
            if (oldId != newId) {
                StringBuilder whereClause = new StringBuilder();
                whereClause.append("musicId").append(" =? ");
                String[] whereArgs = new String[] {
                        String.valueOf(oldId)
                };

                ContentValues values = new ContentValues(1);
                values.put("musicId", newId);

                upOperationList.add(ContentProviderOperation
                        .newUpdate(
                                PlaylistOperateUris.playlistOperateOpenUri)
                        .withValues(values)
                        .withSelection(whereClause.toString(), whereArgs)
                        .build());
            }
        }

        // 更新
        BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), upOperationList);
    }

    /**
     * Deletes the rows of one local list. A type of -1 removes rows of every type; any other value
     * removes only rows of that type. The type is appended as a number, while the list id is bound
     * as an argument.
     */
    public static void deletePlaylistOperate(long locallistId, int type) {
        DebugLog.logDebug("BLUE-KGPlayListOfflineDao", "deletePlayListOperate " + locallistId + ", " + type);
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("localListId").append(" =? ");
        if (type != -1)
            whereClause.append(" AND ").append("type").append(" = ")
                    .append(type);
        String[] whereArgs = new String[] {
                String.valueOf(locallistId)
        };

        KGCommonApplication.getAppContext().getContentResolver().delete(
                PlaylistOperateUris.playlistOperateOpenUri, whereClause.toString(),
                whereArgs);
    }

    /**
     * Queues one delete per playlist, always limited to the given type. An empty list sends no
     * batch.
     */
    public static void deletePlaylists(List<Playlist> playlists, int type) {
        ArrayList<ContentProviderOperation> delOperationList = new ArrayList<ContentProviderOperation>();
        for (Playlist playlist : playlists) {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append("localListId").append(" =? ");
            whereClause.append(" AND ");
            whereClause.append("type").append(" = ").append(type);
            String[] whereArgs = new String[] {
                    String.valueOf(playlist.getPlaylistId())
            };

            delOperationList.add(ContentProviderOperation
                    .newDelete(PlaylistOperateUris.playlistOperateOpenUri)
                    .withSelection(whereClause.toString(), whereArgs).build());
        }
        if (delOperationList.size() > 0)
            BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), delOperationList);
    }

    /**
     * Works like deletePlaylists but takes bare ids, and -1 lifts the type restriction as in
     * deletePlaylistOperate.
     */
    public static void deletePlaylistsById(List<Integer> ids, int type) {
        ArrayList<ContentProviderOperation> delOperationList = new ArrayList<ContentProviderOperation>();
        for (Integer playlistId : ids) {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append("localListId").append(" =? ");
            if (type != -1)
                whereClause.append(" AND ").append("type").append(" = ")
                        .append(type);
            String[] whereArgs = new String[] {
                    String.valueOf(playlistId)
            };

            delOperationList.add(ContentProviderOperation
                    .newDelete(PlaylistOperateUris.playlistOperateOpenUri)
                    .withSelection(whereClause.toString(), whereArgs)
                    .build());
        }

        if (delOperationList.size() > 0)
            BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), delOperationList);
    }

    /**
     * Sets serverListId only on rows of the local list whose current serverListId is 0 or more.
     * For example, if local list 4 has rows with -1 and 0, only the row with 0 takes the new
     * value.
     */
    public static void updateServerListId(int locallistId, int serverListId) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("localListId").append(" =? ");
        whereClause.append(" AND ");
        whereClause.append("serverListId").append(" >= ").append(0);
        String[] whereArgs = new String[] {
                String.valueOf(locallistId)
        };

        ContentValues cv = new ContentValues();
        cv.put("serverListId", serverListId);
        KGCommonApplication.getAppContext().getContentResolver().update(
                PlaylistOperateUris.playlistOperateOpenUri, cv, whereClause.toString(),
                whereArgs);
    }

    /**
     * 取得指定类型的歌曲，按歌单分组
     * 
     * @param type 操作类型
     * @return 歌单ID到歌曲列表的映射
     */
    public static HashMap<Integer, List<PlaylistMusic>> getSongsGroupedByList(int type) {
        // With no user name, or a failed or empty query, the map comes back empty, never null.
        HashMap<Integer, List<PlaylistMusic>> returnMap = new HashMap<Integer, List<PlaylistMusic>>();

        if (TextUtils.isEmpty(UserSettings.getUserName())) {
            return returnMap;
        }
        String[] selectionArgs = new String[] {
                String.valueOf(type)
        };
        // Selection args bind by position: the type fills the first ?, then the accounts fill the
        // IN list placeholders, in the same order the where clause is built.
        KGPlayListDao.UserAccountHelper userAccountHelper = KGPlayListDao.getLoginAccounts();
        selectionArgs = KGPlayListDao.SelectionArgs.concat(selectionArgs, userAccountHelper.accounts);
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("type").append(" =? ");
        whereClause.append(" and ");
        whereClause.append("useraccount").append(" in (" + userAccountHelper.placeholders + ") ");

        int opened = 0;
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getAppContext().getContentResolver()
                    .query(PlaylistOperateUris.playlistOperateOpenUri, null, whereClause.toString(), selectionArgs, null);
        } catch (Exception e) {
            if (opened != 0)
                cursor.close();
            // A query that throws is treated like an empty result.
            cursor = null;
        }

        if (cursor != null && cursor.getCount() > 0) {
            // 便利数组
            while (cursor.moveToNext()) {
                PlaylistMusic kgSong = new PlaylistMusic();
                kgSong.setMusicId(cursor.getInt(cursor
                        .getColumnIndexOrThrow("musicId")));

                // hash
                kgSong.getMusic().setHashValue(cursor.getString(cursor
                        .getColumnIndexOrThrow("hashValue")));
                kgSong.getMusic().setSqHash(cursor.getString(cursor
                        .getColumnIndexOrThrow("sqHashValue")));
                kgSong.getMusic().setHash320(cursor.getString(cursor
                        .getColumnIndexOrThrow("h320HashValue")));
                // 时长
                kgSong.getMusic().setDuration(cursor.getLong(cursor
                        .getColumnIndexOrThrow("duration")));
                // 大小
                kgSong.getMusic().setSize(cursor.getLong(cursor
                        .getColumnIndexOrThrow("size")));
                // 权重
                kgSong.setWeight(cursor.getInt(cursor
                        .getColumnIndexOrThrow("weight")));
                // 比特率
                kgSong.getMusic().setBitrate(cursor.getInt(cursor
                        .getColumnIndexOrThrow("bitrate")));
                // 文件名
                kgSong.getMusic().setDisplayName(cursor.getString(cursor
                        .getColumnIndexOrThrow("displayName")));
                // fileid
                kgSong.setFileId(cursor.getInt(cursor
                        .getColumnIndexOrThrow("fileID")));

                kgSong.setServerListId(cursor.getInt(cursor
                        .getColumnIndexOrThrow("serverListId")));
                kgSong.setLocalListId(cursor.getInt(cursor
                        .getColumnIndexOrThrow("localListId")));

                kgSong.setFeeAlbumId(cursor.getString(cursor
                        .getColumnIndexOrThrow("fee_album_id")));
                // The fee album id is copied onto the music as well, so both carry the same value.
                kgSong.getMusic().setFeeAlbumId(kgSong.getFeeAlbumId());

                // Songs are grouped under the value getListId returns. The first song for a key
                // creates its list, and later ones are appended in cursor order.
                if (returnMap.get(kgSong.getListId()) != null) {
                    returnMap.get(kgSong.getListId()).add(kgSong);
                } else {
                    List<PlaylistMusic> list = new ArrayList<PlaylistMusic>();
                    list.add(kgSong);
                    returnMap.put(kgSong.getListId(), list);
                }
            }
        }

        // The cursor is closed on both the filled and the empty path.
        if (cursor != null) {
            cursor.close();
        }

        return returnMap;
    }

    /**
     * 取得指定类型和歌单的歌曲，只读取歌曲ID和hash
     */
    @Deprecated
    public static List<PlaylistMusic> getSongsByPlaylist(int type, int playlistId) {
        List<PlaylistMusic> songs = new ArrayList<PlaylistMusic>();
        if (TextUtils.isEmpty(UserSettings.getUserName())) {
            return songs;
        }

        // type and playlistId fill the first two ? marks, in the order type = ? then localListId =
        // ?, and the accounts follow for the IN list.
        String[] selectionArgs = new String[] {
                String.valueOf(type), String.valueOf(playlistId)
        };
        KGPlayListDao.UserAccountHelper userAccountHelper = KGPlayListDao.getLoginAccounts();
        selectionArgs = KGPlayListDao.SelectionArgs.concat(selectionArgs, userAccountHelper.accounts);

        StringBuilder whereClause = new StringBuilder();
        whereClause.append("type").append(" =? ");
        whereClause.append(" and ");
        whereClause.append("localListId").append("= ? ");
        whereClause.append(" and ");
        whereClause.append("useraccount").append(" in (" + userAccountHelper.placeholders + ") ");


        int opened = 0;
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getAppContext().getContentResolver()
                    .query(PlaylistOperateUris.playlistOperateOpenUri, null, whereClause.toString(), selectionArgs, null);
        } catch (Exception e) {
            if (opened != 0)
                cursor.close();
            cursor = null;
        }

        if (cursor != null && cursor.getCount() > 0) {

            // 便利数组
            while (cursor.moveToNext()) {
                // Only musicId and the three hashes are read; other fields of these songs keep
                // their defaults.
                PlaylistMusic kgSong = new PlaylistMusic("网络收藏");

                int tempInt = cursor.getInt(cursor
                        .getColumnIndexOrThrow("musicId"));

                // musicId goes onto both the song and its music, because filterDuplicateSongs
                // compares the song's id but deletes by the music's id.
                kgSong.getMusic().setMusicId(tempInt);
                kgSong.setMusicId(tempInt);
                // hash
                kgSong.getMusic().setHashValue(cursor.getString(cursor
                        .getColumnIndexOrThrow("hashValue")));
                kgSong.getMusic().setSqHash(cursor.getString(cursor
                        .getColumnIndexOrThrow("sqHashValue")));
                kgSong.getMusic().setHash320(cursor.getString(cursor
                        .getColumnIndexOrThrow("h320HashValue")));

                songs.add(kgSong);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return songs;
    }

    /**
     * 取得歌单列表
     */
    public static List<Playlist> getPlaylistsByType(int type) {
        // Returns empty without a user name or when the query fails.
        ArrayList<Playlist> playlists = new ArrayList<Playlist>();
        if (TextUtils.isEmpty(UserSettings.getUserName())) {
            return playlists;
        }
        String[] selectionArgs = new String[] {
                String.valueOf(type)
        };
        KGPlayListDao.UserAccountHelper userAccountHelper = KGPlayListDao.getLoginAccounts();
        selectionArgs = KGPlayListDao.SelectionArgs.concat(selectionArgs, userAccountHelper.accounts);
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("type").append(" =? ");
        whereClause.append(" and ");
        whereClause.append("useraccount").append(" in (" + userAccountHelper.placeholders + ") ");
        int opened = 0;
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication
                    .getAppContext()
                    .getContentResolver()
                    .query(PlaylistOperateUris.playlistOperateOpenUri,
                            null, whereClause.toString(), selectionArgs,
                            null);
        } catch (Exception e) {
            if (opened != 0)
                cursor.close();
            cursor = null;
        }
        if (cursor != null && cursor.getCount() > 0) {
            // 便利数组
            while (cursor.moveToNext()) {
                // Each matching row becomes one Playlist, so a list stored in several rows of this
                // type appears once per row. localListId maps to the playlist id and serverListId
                // to the list id.
                Playlist kgPlaylist = new Playlist();
                kgPlaylist.setPlaylistId(cursor.getInt(cursor
                        .getColumnIndexOrThrow("localListId")));
                kgPlaylist.setType(cursor.getInt(cursor
                        .getColumnIndexOrThrow("type")));
                kgPlaylist.setListId(cursor.getInt(cursor
                        .getColumnIndexOrThrow("serverListId")));
                kgPlaylist.setName(cursor.getString(cursor
                        .getColumnIndexOrThrow("playlistName")));
                kgPlaylist.setWeight(cursor.getInt(cursor
                        .getColumnIndexOrThrow("weight")));
                kgPlaylist.setVersion(cursor.getInt(cursor
                        .getColumnIndexOrThrow("listVersion")));
                playlists.add(kgPlaylist);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return playlists;
    }

    /**
     * 批量删除
     * 
     * @param type 操作类型，-1表示不限类型
     * @param ids  需要删除的歌ID数组
     * @param list 歌单ID
     */
    public static void deleteSongs(int type, long[] ids, int list) {
        DebugLog.logDebug("BLUE-KGPlayListOfflineDao", "deleteSongs " + ids + ", " + list);
        try {

            ArrayList<ContentProviderOperation> delOperationList = new ArrayList<ContentProviderOperation>();

            // Queues one delete per song id, matching list, musicId and, unless type is -1, the
            // type. For example, type 2, ids 5 and 8 and list 3 queue localListId = 3 AND musicId
            // = 5 AND type = 2, then the same for 8.
            for (int i = 0; i < ids.length; i++) {
                StringBuilder whereClause = new StringBuilder();
                whereClause.append("localListId").append(" =? ")
                    .append(" AND ");
                whereClause.append("musicId").append(" =? ");
                if (type != -1)
                    whereClause.append(" AND ")
                        .append("type")
                            .append(" = ").append(type);
                String[] whereArgs = new String[] {
                        String.valueOf(list), String.valueOf(ids[i])
                };

                delOperationList.add(ContentProviderOperation
                        .newDelete(
                                PlaylistOperateUris.playlistOperateOpenUri)
                        .withSelection(whereClause.toString(), whereArgs)
                        .build());
            }

            // Any exception from building or applying the batch is printed and swallowed, so
            // callers cannot tell whether rows were deleted.
            BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), delOperationList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前登录用户的记录数目
     */
    public static int getSongCount() {
        if (TextUtils.isEmpty(UserSettings.getUserName())) {
            return 0;
        }
        // Counts every row of the logged-in accounts through a count(*) projection, song and
        // playlist rows of any type alike.
        String[] projection = new String[] {
                " count(*) "
        };
        String[] selectionArgs = null;
        KGPlayListDao.UserAccountHelper userAccountHelper = KGPlayListDao.getLoginAccounts();
        // Only the accounts are bound, filling the IN list placeholders.
        selectionArgs = KGPlayListDao.SelectionArgs.concat(selectionArgs, userAccountHelper.accounts);
        String whereClause = "useraccount in (" + userAccountHelper.placeholders + ")";
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = KGCommonApplication.getAppContext().getContentResolver().query(
                    PlaylistOperateUris.playlistOperateOpenUri,
                    projection, whereClause, selectionArgs, null);
            if (cursor != null) {
                // The single result row holds the count in column 0; without a row the count stays
                // 0.
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }

        } catch (Exception e) {
            // A failed query returns 0, and the finally block still closes any cursor.
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

}

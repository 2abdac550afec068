package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongClassification;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ChineseTextUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.database.util.BatchProvider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalMusicDao {
    public static ArrayList<KGSong> sEmptyKGSongList = new ArrayList<KGSong>(0);

    public static ArrayList<LocalMusic> unKnowAlbumLocalMusics = new ArrayList<LocalMusic>();

    private static int maxsize = 500;

    /**
     * Every operation goes to the authority of playlistSongOpenUri. Failures are printed and
     * swallowed, so the caller cannot tell whether anything was written.
     */
    public static void applyBatch(ArrayList<ContentProviderOperation> operationList) {
        try {
            if (operationList != null && operationList.size() > 0) {
                // Lists of up to maxsize operations go in one call. A maxsize of -1 turns chunking
                // off.
                if (operationList.size() > maxsize && maxsize != -1) {
                    int totalsize = operationList.size();
                    // The list is cut into chunks of maxsize operations, and the last chunk holds
                    // the remainder. For example, 1203 operations give batchcount 3 and chunks of
                    // 500, 500 and 203.
                    int batchcount = (totalsize / maxsize) + 1;
                    int valueSize;
                    for (int i = 0; i < batchcount; i++) {
                        ArrayList<ContentProviderOperation> tempOperationList = new ArrayList<ContentProviderOperation>();
                        // 这里记得吧最后一次的处理下,因为最后一次的数据值是不够这些的
                        valueSize = maxsize;
                        if (batchcount == i + 1) {
                            valueSize = totalsize - maxsize * (batchcount - 1);
                        }
                        for (int j = i * maxsize; j < (maxsize * i) + valueSize; j++) {
                            tempOperationList.add(operationList.get(j));
                        }
                        // Each chunk is a separate provider call. If one chunk fails, the chunks
                        // before it stay applied and the later ones are never sent.
                        KGCommonApplication
                                .getAppContext()
                                .getContentResolver()
                                .applyBatch(PlaylistSongUris.playlistSongOpenUri.getAuthority(), tempOperationList);
                    }
                } else {
                    KGCommonApplication.getAppContext().getContentResolver()
                            .applyBatch(PlaylistSongUris.playlistSongOpenUri.getAuthority(), operationList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This returns the shared sEmptyKGSongList when no query ran, so callers must not add to the
     * list they get back. Rows whose file is no longer on disk are left out, so the list can be
     * shorter than the match count.
     */
    public static ArrayList<KGSong> searchAudioFromKGSongs(String keyWord, String includeId, String source) {
        StringBuilder sb = new StringBuilder();
        String defaultSortOrder = "display_name";
        // fileid, bitrate and duration are each selected from more than one joined table. A lookup
        // by name below reads only one column of each name, so editing this column list can change
        // which value is read.
        sb.append("SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname,file.filepath,"
                + "file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype,"
                + "file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,"
                + "file.downloadurl,file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name,"
                + "file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple,"
                + "file.file_digit_name,file.singer_digit_name,file.song_digit_name,file.file_digit_name_simple,"
                + "file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime,file.lastmotifytime,"
                + "file.is_form_yueku,localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype,"
                + "localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song,"
                + "kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,"
                + "kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,"
                + "kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,"
                + "kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,"
                + "kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,"
                + "kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,"
                + "kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,"
                + "kugou_songs.accompaniment_time,kugou_songs.charge");
        // The LEFT JOINs keep local songs that have no kugou_songs or file row. Their columns from
        // those tables read as null.
        sb.append(" FROM ")
                .append("localmusic")
                .append(" LEFT JOIN ")
                .append("kugou_songs")
                .append(" ON ")
                .append("kugou_songs").append(".").append("_id")
                .append(" = ")
                .append("localmusic").append(".").append("songid")
                .append(" LEFT JOIN ")
                .append("file")
                .append(" ON ")
                .append("file").append(".").append("fileid")
                .append("=")
                .append("localmusic").append(".").append("fileid");


        Uri uri = LocalMusicContract.contentUri;
        // Keywords with GBK double-byte characters are matched against the stored music name. Any
        // other keyword is turned into pinyin and matched against both the full and the
        // abbreviated pinyin columns.
        boolean hasChinese = ChineseTextUtils.containsDoubleByteGbk(keyWord);
        String[] selectArgs = null;
        sb.append(" WHERE ");
        if (hasChinese) {
            sb.append("file").append('.').append("musicname").append(" LIKE ").append("?");
        } else {
            sb.append("file").append('.').append("file_pinying_name").append(" LIKE ").append("?");
            sb.append(" OR ");
            sb.append("file").append('.').append("file_pinying_name_simple").append(" LIKE ").append("?");

        }

        ArrayList<KGSong> result = null;
        Cursor cursor = null;
        try {
            if (hasChinese) {
                selectArgs = new String[]{
                        "%" + keyWord + "%"};

                cursor = KGCommonApplication
                        .getAppContext()
                        .getContentResolver()
                        .query(uri, null, sb.toString(), selectArgs,
                                defaultSortOrder);
            } else {

                // A NullPointerException from the pinyin conversion leaves the cursor null, which
                // yields the shared empty list.
                try {
                    // Only the first segment is used, and the same pattern fills both
                    // placeholders.
                    String kwyWordInPinYin = ChineseTextUtils.toPinyinSegments(keyWord)[0];
                    selectArgs = new String[]{
                            "%" + kwyWordInPinYin + "%",
                            "%" + kwyWordInPinYin + "%"
                    };
                    cursor = KGCommonApplication
                            .getAppContext()
                            .getContentResolver()
                            .query(uri, null, sb.toString(), selectArgs,
                                    defaultSortOrder);
                } catch (java.lang.NullPointerException e) {
                    e.printStackTrace();
                }
            }
            if (cursor == null) {
                result = sEmptyKGSongList;
            } else {
                result = new ArrayList<KGSong>(cursor.getCount());
                KGSong song;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    song = new KGSong(source);
                    song.setId(cursor.getLong(cursor
                            .getColumnIndexOrThrow("fileid")));
                    song.setFeeAlbumId(cursor.getString(cursor
                            .getColumnIndexOrThrow("fee_album_id")));
                    song.setTrackName(cursor.getString(cursor
                            .getColumnIndexOrThrow("trackName")));
                    song.setAlbumName(cursor.getString(cursor
                            .getColumnIndexOrThrow("albumName")));
                    song.setArtistName(cursor.getString(cursor
                            .getColumnIndexOrThrow("artistName")));
                    song.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                    song.setDisplayName(cursor.getString(cursor
                            .getColumnIndexOrThrow("musicname")));
                    song.setFilePath(cursor.getString(cursor
                            .getColumnIndexOrThrow("filepath")));
                    song.setHashValue(cursor.getString(cursor
                            .getColumnIndexOrThrow("hashValue")));
                    song.setType(0);
                    song.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimetype")));
                    song.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("filesize")));
                    // A failure reading m4a_size leaves that size unset instead of dropping the
                    // song.
                    try {
                        song.setM4aSize(cursor.getInt(cursor.getColumnIndexOrThrow("m4a_size")));
                    } catch (Exception e) {

                    }
                    song.setMvHashValue(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
                    // A song counts as having an MV whenever a non-null MV hash is stored, even an
                    // empty one.
                    song.setHasMV(song.getMvHashValue() != null);
                    song.setMvTracks(cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack")));
                    song.setExtName(cursor.getString(cursor.getColumnIndex("extname")));
                    song.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));

                    song.setHash_320(cursor.getString(cursor.getColumnIndexOrThrow("hash_320")));
                    song.setSize_320(cursor.getInt(cursor.getColumnIndexOrThrow("size_320")));
                    song.setSqHash(cursor.getString(cursor.getColumnIndexOrThrow("sq_hash")));
                    song.setSqSize(cursor.getInt(cursor.getColumnIndexOrThrow("sq_size")));
                    song.setExtra(2);
                    song.setSongQuality(cursor.getInt(cursor.getColumnIndexOrThrow("qualitytype")));
                    song.setHashType(cursor.getInt(cursor.getColumnIndexOrThrow("is_server_hash")));
                    song.setAccompanimentHash(cursor.getString(cursor.getColumnIndexOrThrow("accompaniment_hash")));
                    song.setAccompanimentTime(cursor.getLong(cursor.getColumnIndexOrThrow("accompaniment_time")));

                    // Only songs whose file still exists are kept.
                    if (FileUtils.fileExists(song.getFilePath()))
                        result.add(song);

                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }


    /**
     * classification 1 groups by artist, 2 by folder and 3 by album. Any other value returns null,
     * and sortType is not read.
     */
    public static ArrayList<SongClassification> getClassificationListFromKGSongsBySortType(int classification, int sortType) {
        ArrayList<SongClassification> kgsongs = null;

        switch (classification) {
            case 1:
                kgsongs = getSongClassificationFromLocalMusicSoryByArtist();
                // 过滤名称为空的项
                ArrayList<SongClassification> empties = null;
                for (SongClassification item : kgsongs) {
                    if (TextUtils.isEmpty(item.getName())) {
                        if (empties == null)
                            empties = new ArrayList<SongClassification>();
                        empties.add(item);
                    }

                }
                if (empties != null)
                    kgsongs.removeAll(empties);
                Collections.sort(kgsongs, new Comparator() {
                    @Override
                    public int compare(Object object1, Object object2) {
                        return compareByArtistName((SongClassification) object1,
                                (SongClassification) object2);
                    }

                    public int compareByArtistName(SongClassification lhs, SongClassification rhs) {

                        int result = -1;
                        String singer1 = lhs.getSingerPinyin(), singer2 = rhs.getSingerPinyin();

                        // An empty singer pinyin sorts after any non-empty one, and two empties
                        // compare equal.
                        if (TextUtils.isEmpty(singer1)) {
                            result = (TextUtils.isEmpty(singer2)) ? 0 : 1;
                        } else if (TextUtils.isEmpty(singer2)) {
                            result = -1;
                        } else {
                            String songName1 = lhs.getName();
                            String songName2 = rhs.getName();

                            int t1 = lhs.getNameType();
                            int t2 = rhs.getNameType();

                            // A name type of -1 means it has not been computed yet. It is worked
                            // out once and cached on the item, so sorting writes to the items it
                            // sorts.
                            if (t1 == -1) {

                                t1 = songNameType(songName1);
                                lhs.setNameType(t1);
                            }
                            if (t2 == -1) {

                                t2 = songNameType(songName2);
                                rhs.setNameType(t2);
                            }
                            result = sortByNameType(t1, t2, songName1, songName2, singer1, singer2);
                        }
                        return result;
                    }

                });
                break;
            case 2:
                kgsongs = getSongClassificationFromLocalMusicSoryByPath();
                for (SongClassification item : kgsongs) {
                    String folder = item.getName();
                    // The "/mnt" prefix is stripped. For example, "/mnt/sdcard/music" splits into
                    // "" and "/sdcard/music", and "/sdcard/music" is kept.
                    if (folder.startsWith("/mnt")) {
                        String[] splits = folder.split("/mnt");
                        if (splits.length > 1)
                            folder = splits[1];
                        else
                            folder = splits[0];
                    }
                    item.setFolderPath(folder);

                    // A folder name that is already set is kept. Otherwise the last non-empty path
                    // segment is used, so "/sdcard/music/" gives "music".
                    if (TextUtils.isEmpty(item.getFolderName())) {
                        String[] splits = folder.split("/");
                        String folderName = folder;
                        for (int i = splits.length - 1; i >= 0; i--) {
                            if (!TextUtils.isEmpty(splits[i])) {
                                folderName = splits[i];
                                break;
                            }

                        }
                        item.setFolderName(folderName);
                    }

                }

                Collections.sort(kgsongs, new Comparator() {
                    @Override
                    public int compare(Object object1, Object object2) {
                        return compareByFolderPath((SongClassification) object1,
                                (SongClassification) object2);
                    }

                    public int compareByFolderPath(SongClassification lhs, SongClassification rhs) {
                        int result = -1;
                        // The "酷狗音乐" folder always sorts first. Two such folders, and all other
                        // pairs, fall back to compareWith.
                        if (lhs.getFolderName().equals("酷狗音乐") && rhs.getFolderName().equals(lhs.getFolderName()))
                            result = lhs.compareWith(rhs);
                        else if (lhs.getFolderName().equals("酷狗音乐"))
                            result = -1;
                        else if (rhs.getFolderName().equals("酷狗音乐"))
                            result = 1;
                        else
                            result = lhs.compareWith(rhs);
                        return result;
                    }
                });
                break;
            case 3:
                kgsongs = getSongClassificationFormLocalMusicSoryGroupByAlbumId();
                // 未知专辑
                ArrayList<LocalMusic> unMarchAlbums = queryLocalAudiosFromKGSongByAlbum("0", 1);
                ArrayList<LocalMusic> unKnowAlbums = queryLocalAudiosFromKGSongByAlbum("-1", 1);

                // Songs with album id "0" or "-1" are gathered into one synthetic "未知专辑" entry
                // with album id 0, added only when at least one such song exists.
                if ((unMarchAlbums != null && unMarchAlbums.size() > 0)
                        || (unKnowAlbums != null && unKnowAlbums.size() > 0)) {
                    SongClassification mNew = new SongClassification();
                    mNew.setAlbumId(0L);
                    mNew.setName("未知专辑");

                    // Segment 0 is the full pinyin and segment 1 the abbreviated form, and each is
                    // also turned into T9 digits.
                    String[] pinyinAlbum = ChineseTextUtils.toPinyinSegments(mNew
                            .getName());
                    String digitAlbum = ChineseTextUtils
                            .toT9Digits(pinyinAlbum[0].toCharArray());
                    String digitAlbumSimple = ChineseTextUtils
                            .toT9Digits(pinyinAlbum[1].toCharArray());
                    mNew.setNamePinyin(pinyinAlbum[0]);
                    mNew.setNamePinyinSimple(pinyinAlbum[1]);
                    mNew.setNameDigit(digitAlbum);
                    mNew.setNameDigitSimple(digitAlbumSimple);

                    // The static list is replaced only when unknown-album songs exist, otherwise
                    // it keeps what an earlier call left in it. It holds only the "-1" songs,
                    // while the song count covers both queries.
                    unKnowAlbumLocalMusics = new ArrayList<LocalMusic>();
                    unKnowAlbumLocalMusics.clear();
                    int unMarchAlbumsSize = 0;
                    if (unMarchAlbums != null)
                        unMarchAlbumsSize = unMarchAlbums.size();
                    int unKnowAlbumsSize = 0;
                    if (unKnowAlbums != null) {
                        unKnowAlbumsSize = unKnowAlbums.size();
                        unKnowAlbumLocalMusics.addAll(unKnowAlbums);
                    }
                    mNew.setSongCount(unMarchAlbumsSize + unKnowAlbumsSize);

                    kgsongs.add(mNew);
                }
                if (kgsongs.size() > 0) {
                    List<SongClassification> list = new ArrayList<SongClassification>();
                    for (int i = 0; i < kgsongs.size(); i++) {

                        SongClassification song = kgsongs.get(i);
                        // Albums without stored pinyin get it computed here and written back
                        // through modifyAlbumInfo, so later loads read it from localalbum. The
                        // synthetic entry already has pinyin, so it is never written.
                        if (song != null && TextUtils.isEmpty(song.getNamePinyin())) {

                            String[] pinyinSong = ChineseTextUtils.toPinyinSegments(song
                                    .getName());
                            String digitSong = ChineseTextUtils
                                    .toT9Digits(pinyinSong[0].toCharArray());
                            String digitSongSimple = ChineseTextUtils
                                    .toT9Digits(pinyinSong[1].toCharArray());
                            song.setNamePinyin(pinyinSong[0]);
                            song.setNamePinyinSimple(pinyinSong[1]);
                            song.setNameDigit(digitSong);
                            song.setNameDigitSimple(digitSongSimple);
                            list.add(song);
                        }
                    }
                    if (list.size() > 0) {
                        modifyAlbumInfo(list);
                    }

                    Collections.sort(kgsongs, new Comparator() {
                        @Override
                        public int compare(Object object1, Object object2) {
                            return compareByAlbumCount((SongClassification) object1,
                                    (SongClassification) object2);
                        }

                        public int compareByAlbumCount(SongClassification lhs, SongClassification rhs) {

                            int result = -1;

                            // "未知专辑" always sorts last, and otherwise albums with more songs come
                            // first.
                            if ("未知专辑".equals(lhs.getName())) {
                                result = 1;
                            } else if ("未知专辑".equals(rhs.getName())) {
                                result = -1;
                            } else {
                                int mNum1 = lhs.getSongCount(), mNum2 = rhs.getSongCount();

                                if (mNum2 > mNum1) {
                                    result = 1;
                                } else if (mNum2 == mNum1) {


                                    String album1 = lhs.getNamePinyin();
                                    String album2 = rhs.getNamePinyin();


                                    // On equal counts, an empty pinyin sorts after a non-empty
                                    // one, and then sortByNameType decides.
                                    if (TextUtils.isEmpty(album1)) {
                                        result = (TextUtils.isEmpty(album2)) ? 0 : 1;
                                    } else if (TextUtils.isEmpty(album2)) {
                                        result = -1;
                                    } else {
                                        String songName1 = lhs.getName();
                                        String songName2 = rhs.getName();

                                        int t1 = lhs.getNameType();
                                        int t2 = rhs.getNameType();

                                        if (t1 == -1) {

                                            t1 = songNameType(songName1);
                                            lhs.setNameType(t1);
                                        }
                                        if (t2 == -1) {

                                            t2 = songNameType(songName2);
                                            rhs.setNameType(t2);
                                        }
                                        result = sortByNameType(t1, t2, songName1, songName2, album1, album2);


                                    }


                                }
                            }
                            return result;
                        }
                    });
                }
                break;
        }
        return kgsongs;
    }


    /**
     * This writes the computed pinyin and T9 fields back to localalbum, one update per album
     * matched by albumid. Null entries are skipped.
     */
    private static void modifyAlbumInfo(List<SongClassification> songs) {
        long time1 = System.currentTimeMillis();

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (int i = 0; i < songs.size(); i++) {
            SongClassification song = songs.get(i);
            if (song != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("album_pinying", song.getNamePinyin());
                contentValues.put("album_pinying_simple", song.getNamePinyinSimple());
                contentValues.put("album_digit", song.getNameDigit());
                contentValues.put("album_digit_simple", song.getNameDigitSimple());
                StringBuilder where = new StringBuilder();
                where.append("albumid").append("=").append(song.getAlbumId());
                ops.add(ContentProviderOperation.newUpdate(AlbumContract.contentUri).withValues(contentValues)
                        .withSelection(where.toString(), null).build());
            }
        }
        BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), ops);

        // Logs how many milliseconds the write-back took.
        DebugLog.logError("dev", System.currentTimeMillis() - time1 + "---time2");
    }

    public static ArrayList<SongClassification> getSongClassificationFormLocalMusicSoryGroupByAlbumId() {
        // Only kugou_songs rows with is_user_add = 1 are joined, so other songs get a null album
        // id and the IS NOT NULL test drops them. Deleted local songs are left out too. The singer
        // columns are not aggregated, so SQLite takes them from one row of each group.
        String sql = "SELECT COUNT(localalbum.albumid) AS a, "
                + "singer,singer_pinying_name,singer_pinying_name_simple,singer_digit_name,singer_digit_name_simple,"
                + "localalbum._id,localalbum.albumid,localalbum.albumartist,localalbum.tracknumber,"
                + "localalbum.albumname,localalbum.type,localalbum.oid,localalbum.orid,"
                + "localalbum.album_pinying,localalbum.album_pinying_simple,localalbum.album_digit,"
                + "localalbum.album_digit_simple,localalbum.albumicon,localalbum.publishtime"
                + " FROM localmusic"
                + " LEFT JOIN kugou_songs ON localmusic.songid=kugou_songs._id AND is_user_add= 1 "
                + " LEFT JOIN file ON file.fileid = localmusic.fileid"
                + " LEFT JOIN localalbum ON kugou_songs.album_id = localalbum.albumid"
                + " WHERE localalbum.albumid IS NOT NULL AND localmusic.is_delete=0"
                + " GROUP BY localalbum.albumid COLLATE NOCASE ORDER BY a DESC";


        // A failed query leaves the cursor null, and the method then returns an empty list.
        Cursor localCursor = null;
        try {
            localCursor = KGCommonApplication
                    .getAppContext().getContentResolver()
                    .query(LocalMusicContract.contentUri, null, sql, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<SongClassification> mSongs = new ArrayList<SongClassification>();
        SongClassification song;
        int _id;
        // If reading a row throws, the rows read before it are still returned.
        try {
            if (localCursor != null) {
                localCursor.moveToFirst();
                while (!localCursor.isAfterLast()) {
                    song = new SongClassification();
                    _id = localCursor.getInt(localCursor
                            .getColumnIndexOrThrow("_id"));
                    song.setId((long) _id);
                    song.setAlbumId(localCursor.getLong(localCursor
                            .getColumnIndexOrThrow("albumid")));
                    song.setPublishTime(localCursor.getString(localCursor
                            .getColumnIndexOrThrow("publishtime")));
                    song.setAlbumIcon(localCursor.getString(localCursor
                            .getColumnIndexOrThrow("albumicon")));
                    song.setName(localCursor.getString(localCursor
                            .getColumnIndexOrThrow("albumname")));
                    song.setNamePinyin(localCursor.getString(localCursor
                            .getColumnIndexOrThrow("album_pinying")));
                    song.setNamePinyinSimple(localCursor.getString(localCursor
                            .getColumnIndexOrThrow("album_pinying_simple")));
                    song.setNameDigit(localCursor.getString(localCursor
                            .getColumnIndexOrThrow("album_digit")));
                    song.setNameDigitSimple(localCursor.getString(localCursor
                            .getColumnIndexOrThrow("album_digit_simple")));
                    song.setSingerPinyin(localCursor.getString(localCursor
                            .getColumnIndexOrThrow("singer_pinying_name")));
                    song.setSingerPinyinSimple(localCursor.getString(localCursor
                            .getColumnIndexOrThrow("singer_pinying_name_simple")));
                    song.setSingerDigit(localCursor.getString(localCursor
                            .getColumnIndexOrThrow("singer_digit_name")));
                    song.setSingerDigitSimple(localCursor.getString(localCursor
                            .getColumnIndexOrThrow("singer_digit_name_simple")));
                    song.setSinger(localCursor.getString(localCursor
                            .getColumnIndexOrThrow("singer")));
                    song.setType(localCursor.getInt(localCursor
                            .getColumnIndexOrThrow("type")));
                    song.setOid(localCursor.getLong(localCursor
                            .getColumnIndexOrThrow("oid")));
                    song.setOrid(localCursor.getLong(localCursor
                            .getColumnIndexOrThrow("orid")));

                    // a is the per-album row count from COUNT in the query, and it drives the
                    // descending order.
                    song.setSongCount(localCursor.getInt(localCursor.getColumnIndexOrThrow("a")));
                    mSongs.add(song);
                    localCursor.moveToNext();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }
        return mSongs;
    }

}

/*
 * Reads and writes album rows through the app's ContentResolver at AlbumContract.contentUri,
 * mapping cursor columns to and from SongClassification or AvatarAlbumEntity objects. Both insert
 * paths derive pinyin and T9 digit columns from the album name with ChineseTextUtils before
 * inserting. insertAlbumInfo first queries by albumid, so an existing album is not inserted again.
 * Lookups by albumid sort by _ID and use the first row. The lookups print exceptions and return
 * null, while the two inserts let exceptions propagate and return -1 when the provider returns no
 * URI.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.android.common.entity.SongClassification;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ChineseTextUtils;
import com.zaltatro.common.utils.IoUtils;
import com.zaltatro.framework.avatar.entity.AvatarAlbumEntity;

import java.util.ArrayList;
import java.util.List;

/** 
 * 专辑表操作 
 */
public class AlbumDao {
    /**
     * cusor转List
     */
    private static ArrayList<SongClassification> cursorToAlbums(Cursor cursor) {
	// A null cursor yields null. An empty cursor yields an empty list, because isAfterLast reports
	// true for a cursor with no rows.
	if (cursor != null) {
	    try {
		ArrayList<SongClassification> lists = new ArrayList<SongClassification>(
			cursor.getCount());
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
		    SongClassification item = new SongClassification();
		    item.setId(cursor.getInt(cursor
			    .getColumnIndexOrThrow(AlbumContract._ID)));
		    item.setAlbumId(cursor.getLong(cursor
			    .getColumnIndexOrThrow("albumid")));
		    item.setPublishTime(cursor.getString(cursor
			    .getColumnIndexOrThrow("publishtime")));
		    item.setAlbumIcon(cursor.getString(cursor
			    .getColumnIndexOrThrow("albumicon")));
		    item.setAlbumName(cursor.getString(cursor
			    .getColumnIndexOrThrow("albumname")));
		    item.setAlbumPinying(cursor.getString(cursor
			    .getColumnIndexOrThrow("album_pinying")));
		    item.setAlbumPinyingSimple(cursor.getString(cursor
			    .getColumnIndexOrThrow("album_pinying_simple")));
		    item.setAlbumDigit(cursor.getString(cursor
			    .getColumnIndexOrThrow("album_digit")));
		    item.setAlbumDigitSimple(cursor.getString(cursor
			    .getColumnIndexOrThrow("album_digit_simple")));
		    item.setAlbumArtist(cursor.getString(cursor
			    .getColumnIndexOrThrow("albumartist")));
		    item.setTrackNumber(cursor.getInt(cursor
			    .getColumnIndexOrThrow("tracknumber")));
		    item.setType(cursor.getInt(cursor
			    .getColumnIndexOrThrow("type")));
		    item.setOid(cursor.getLong(cursor
			    .getColumnIndexOrThrow("oid")));
		    item.setOrid(cursor.getLong(cursor
			    .getColumnIndexOrThrow("orid")));
		    lists.add(item);
		    cursor.moveToNext();
		}
		return lists;
	    } catch (Exception e) {
		// Any exception while reading a row, such as a missing column from getColumnIndexOrThrow,
		// drops the partly filled list and falls through to return null.
		e.printStackTrace();
	    } finally {
		// This runs after the return value is taken, so the caller gets the list together with an
		// already closed cursor and must not read that cursor again.
		IoUtils.closeCursorQuietly(cursor);
	    }
	} else {
	    IoUtils.closeCursorQuietly(cursor);
	}
	return null;
    }

    /**
     * Returns the album with the lowest _ID among rows matching albumId. It returns null when
     * there is no match, the cursor is null or the query throws.
     */
    public static SongClassification findAlbumByAlbumId(long albumId) {
	List<SongClassification> mlist = null;
	String selection = "albumid =?";
	Cursor cursor = null;
	try {
	    cursor = KGCommonApplication
		    .getAppContext()
		    .getContentResolver()
		    .query(AlbumContract.contentUri,
			    null,
			    selection,
			    new String[] { albumId + "" },
			    AlbumContract._ID);
	    // cursorToAlbums already closes the cursor, so the close in finally runs a second time and
	    // must stay quiet.
	    mlist = cursorToAlbums(cursor);
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    IoUtils.closeCursorQuietly(cursor);
	}
	// cursorToAlbums gives null on failure and an empty list on no rows, and both cases map to
	// null here.
	return mlist != null && mlist.size() > 0 ? mlist.get(0) : null;
    }

    /**
     * 数据表插入操作
     * 
     * @param album
     * @return success return row_id
     */
    public static long insertAlbum(SongClassification album) {
	// -1 is returned for a null album and when the provider returns no URI; otherwise the id is
	// parsed from the last path segment of the returned URI.
	long row_id = -1;
	if (album == null) {
	    return row_id;
	}

	ContentValues initialValues = new ContentValues();
	initialValues.put("albumid", album.getAlbumId());
	initialValues.put("albumicon", album.getAlbumIcon());
	initialValues.put("albumartist", album.getAlbumArtist());
	initialValues.put("albumname", album.getAlbumName());
	initialValues.put("publishtime", album.getPublishTime());
	// Element 0 feeds album_pinying and album_digit, and element 1 feeds the simple variants, so
	// toPinyinSegments must return at least two elements. This method has no catch, so any
	// exception here reaches the caller.
	String[] album_name_pinyin_segments = ChineseTextUtils
		.toPinyinSegments(album.getAlbumName());
	String album_name_digit = ChineseTextUtils
		.toT9Digits(album_name_pinyin_segments[0].toCharArray());
	String album_name_digit_simple = ChineseTextUtils
		.toT9Digits(album_name_pinyin_segments[1].toCharArray());
	initialValues.put("album_pinying",
		album_name_pinyin_segments[0]);
	initialValues.put("album_pinying_simple",
		album_name_pinyin_segments[1]);
	initialValues.put("album_digit", album_name_digit);
	initialValues.put("album_digit_simple",
		album_name_digit_simple);
	initialValues.put("type", album.getType());
	initialValues.put("oid", album.getOid());
	initialValues.put("orid", album.getOrid());
	initialValues.put("tracknumber", album.getTrackNumber());
	initialValues.put("lastmotifytime",
		System.currentTimeMillis());

	Uri uri = KGCommonApplication.getAppContext().getContentResolver()
		.insert(AlbumContract.contentUri, initialValues);
	if (uri != null) {
	    row_id = ContentUris.parseId(uri);
	}
	return row_id;
    }

    /**
     * Only albumicon and albumname are fetched. An albumId of 0 returns null without querying, and
     * an unmatched id, a null cursor or an exception also yield null.
     */
    public static AvatarAlbumEntity getAlbumInfo(int albumId) {
	if (albumId == 0) {
	    return null;
	}
	Cursor cursor = null;
	try {
	    String selection = "albumid = ?";
	    cursor = KGCommonApplication
		    .getAppContext()
		    .getContentResolver()
		    .query(AlbumContract.contentUri,
			    new String[] { "albumicon",
				    "albumname" }, selection,
			    new String[] { String.valueOf(albumId) },
			    AlbumContract._ID);
	    AvatarAlbumEntity entity = new AvatarAlbumEntity();
	    // moveToFirst succeeds only when at least one row exists, so the first row in _ID order
	    // supplies the result and later matching rows are ignored.
	    if (cursor != null && cursor.moveToFirst()
		    && !cursor.isAfterLast()) {
		String url = cursor.getString(cursor
			.getColumnIndexOrThrow("albumicon"));
		String albumName = cursor.getString(cursor
			.getColumnIndexOrThrow("albumname"));
		entity.setAlbumId(albumId);
		entity.setAlbumName(albumName);
		entity.setAlbumUrl(url);
		return entity;
	    }
	    return null;
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    // The close has its own catch so that a failing close cannot replace the value already
	    // chosen by a return inside the try.
	    if (cursor != null) {
		try {
		    cursor.close();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
	return null;
    }

    public static AvatarAlbumEntity getAlbumInfoByHash(String path,
	    String fullHash) {
	// The id from KGMusicDao goes straight to getAlbumInfo, so a value of 0 yields null without a
	// second query.
	int albumId = KGMusicDao.getAlbumId(fullHash, path);
	return getAlbumInfo(albumId);
    }

    /**
     * 插入相册信息
     * 
     * @param entity
     * @return 已存在返回1,插入成功返回row_id,否则返回-1
     */
    public static long insertAlbumInfo(AvatarAlbumEntity entity) {
	if (entity == null) {
	    return -1;
	}
	int albumId = entity.getAlbumId();
	String selection = "albumid =?";
	Cursor cursor = null;
	try {
	    // The existence check has no catch, so a query exception propagates to the caller. A null
	    // cursor skips the check and goes straight to the insert.
	    cursor = KGCommonApplication
		    .getAppContext()
		    .getContentResolver()
		    .query(AlbumContract.contentUri,
			    null,
			    selection,
			    new String[] { albumId + "" },
			    AlbumContract._ID);
	    if (cursor != null) {
		cursor.moveToFirst();
		// Any row with this albumid counts as existing. The finally block closes the cursor before
		// the 1 is returned.
		if (cursor.getCount() > 0) {
		    return 1;
		}
	    }
	} finally {
	    if (cursor != null && !cursor.isClosed()) {
		try {
		    cursor.close();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}

	// 新增
	ContentValues initialValues = new ContentValues();
	// Unlike insertAlbum, albumicon comes from getAlbumUrl and albumartist from getAuthor, and
	// publishtime is not written at all.
	initialValues.put("albumid", entity.getAlbumId());
	initialValues.put("albumicon", entity.getAlbumUrl());
	initialValues.put("albumartist", entity.getAuthor());
	initialValues.put("albumname", entity.getAlbumName());
	// Same pinyin and T9 derivation as insertAlbum: element 0 fills the full columns and element 1
	// fills the simple ones.
	String[] album_name_pinyin_segments = ChineseTextUtils
		.toPinyinSegments(entity.getAlbumName());
	String album_name_digit = ChineseTextUtils
		.toT9Digits(album_name_pinyin_segments[0].toCharArray());
	String album_name_digit_simple = ChineseTextUtils
		.toT9Digits(album_name_pinyin_segments[1].toCharArray());
	initialValues.put("album_pinying",
		album_name_pinyin_segments[0]);
	initialValues.put("album_pinying_simple",
		album_name_pinyin_segments[1]);
	initialValues.put("album_digit", album_name_digit);
	initialValues.put("album_digit_simple",
		album_name_digit_simple);
	// Albums added through this path always get type 1, unlike insertAlbum, which copies the type.
	initialValues.put("type", 1);
	initialValues.put("lastmotifytime",
		System.currentTimeMillis());

	// 填充默认值
	initialValues.put("oid", 0);
	initialValues.put("orid", 0);
	initialValues.put("tracknumber", 0);

	Uri uri = KGCommonApplication.getAppContext().getContentResolver()
		.insert(AlbumContract.contentUri, initialValues);
	// Returns the parsed id of the new row; a null URI from the provider gives -1.
	if (uri != null) {
	    return ContentUris.parseId(uri);
	} else {
	    return -1;
	}
    }
}

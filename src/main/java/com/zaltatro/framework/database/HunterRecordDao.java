/*
 * Stores and reads music-recognition records in the music_hunter_record table through the app's
 * content resolver, using the URIs from MusicHunterUris. Rows are split by result_type: type 3
 * rows are recognized songs and keep track, hash and MV columns, while types 2, 1 and 0 are read
 * back with only their save path. Reads go through queryRecords, which picks the result types,
 * sorts newest save time first and appends an optional LIMIT/OFFSET to the sort order.
 * toContentValues builds the row that insertRecord writes. All methods are static and share the
 * recordCache list.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.common.app.KGCommonApplication;

import java.util.ArrayList;

public class HunterRecordDao {
  /**
   * Cleared at the start of every queryRecords call, and returned (still empty) only when the
   * query yields no cursor.
   */
  public static ArrayList<RecognizeRecord> recordCache = new ArrayList(0);
  
  /**
   * Recognized songs only (result_type 3), newest first, with no limit.
   */
  public static ArrayList<RecognizeRecord> getMusicRecords() {
    return queryRecords(RecordType.Music, null);
  }
  
  /**
   * Record rows (types 2, 1, 0), newest first; max 20 gives "LIMIT 20 OFFSET 0", which is appended
   * to the sort order.
   */
  public static ArrayList<RecognizeRecord> getRecordsLimit(int max) {
    return queryRecords(RecordType.Record, "LIMIT " + max + " OFFSET " + 0);
  }
  
  public static ArrayList<RecognizeRecord> getRecords() {
    return queryRecords(RecordType.Record, null);
  }
  
  /**
   * Returns the highest result_type_count among rows of the given result type, or 0 when there are
   * no such rows or the query throws.
   */
  public static int getMaxResultTypeCount(int resultType) {
    // The whole SELECT is passed as the selection argument of a query on musicHunterStartUri.
    // Sorting result_type_count descending puts the largest count on the first row, so counts 4, 7
    // and 2 return 7.
    String sql = "SELECT music_hunter_record._id,music_hunter_record.trackName,music_hunter_record.trackName,music_hunter_record.topic,music_hunter_record.albumName,music_hunter_record.album_id,music_hunter_record.track_id,music_hunter_record.artistName,music_hunter_record.genre,music_hunter_record.artist_id,music_hunter_record.size,music_hunter_record.hashValue,music_hunter_record.bitrate,music_hunter_record.duration,music_hunter_record.m4a_hash,music_hunter_record.m4a_size,music_hunter_record.m4aUrl,music_hunter_record.hash_320,music_hunter_record.size_320,music_hunter_record.sq_hash,music_hunter_record.sq_size,music_hunter_record.mvHashvalue,music_hunter_record.mvtrack,music_hunter_record.mvtype,music_hunter_record.mv_match_time,music_hunter_record.save_date_time,music_hunter_record.result_type,music_hunter_record.record_type,music_hunter_record.result_type_count,music_hunter_record.finish_time,music_hunter_record.save_path,music_hunter_record.is_server_hash FROM music_hunter_record WHERE result_type = " + resultType + " order by result_type_count desc";
    Cursor cursor = null;

    try {
      cursor = KGCommonApplication.getAppContext().getContentResolver().query(MusicHunterUris.musicHunterStartUri, null, sql, null, null);
      if (cursor != null && cursor.moveToFirst())
        return cursor.getInt(cursor.getColumnIndexOrThrow("result_type_count"));
    } catch (Exception e) {
      // query failures fall back to 0
    } finally {
      // Closing in finally covers the early return as well as the exception path.
      if (cursor != null)
        cursor.close();
    }

    return 0;
  }
  
  /**
   * Builds an IN filter from recordType and queries the table URI sorted by save_date_time
   * descending, then maps each row to a RecognizeRecord. limit must carry its own LIMIT keyword,
   * because it is appended directly after "save_date_time desc ".
   */
  public static ArrayList<RecognizeRecord> queryRecords(RecordType recordType, String limit) {
    Object cursor;
    recordCache.clear();
    StringBuffer sb = new StringBuffer();
    // Music selects result type 3; every other value, Record included, selects types 2, 1 and 0,
    // giving "result_type in (2,1,0)".
    switch (recordType) {
      case Music:
        sb.append(3);
        break;
      default:
        sb.append(2);
        sb.append(",");
        sb.append(1);
        sb.append(",");
        sb.append(0);
    }

    String selection = "result_type in (" + sb.toString() + ")";
    cursor = null;
    try {
      Cursor result = KGCommonApplication.getAppContext().getContentResolver().query(MusicHunterUris.musicHunterTableUri, null, selection, null, "save_date_time desc " + (limit == null ? "" : limit));
      cursor = result;
    } catch (Exception e) {
      if (cursor != null)
        ((Cursor) cursor).close();
      cursor = null;
    }
    if (cursor != null) {
      // If a row fails to read, the exception is printed and the rows read so far are still
      // returned.
      ArrayList list = new ArrayList();
      try {
        ((Cursor) cursor).moveToFirst();
        while (true) {
          if (((Cursor) cursor).isAfterLast())
            break;
          RecognizeRecord record = new RecognizeRecord();
          int type = ((Cursor) cursor).getInt(((Cursor) cursor).getColumnIndexOrThrow("result_type"));
          record.setResultType(type);
          record.setRecordType(((Cursor) cursor).getInt(((Cursor) cursor).getColumnIndexOrThrow("record_type")));
          record.setRid(((Cursor) cursor).getInt(((Cursor) cursor).getColumnIndexOrThrow("_id")));
          record.setSaveTime(((Cursor) cursor).getString(((Cursor) cursor).getColumnIndexOrThrow("save_date_time")));
          record.setTypeCount(((Cursor) cursor).getInt(((Cursor) cursor).getColumnIndexOrThrow("result_type_count")));
          // Only recognized songs carry track columns. album_id is read twice: as text for the fee
          // album id and as an int for the album id.
          if (type == 3) {
            record.setFinishTime(((Cursor) cursor).getDouble(((Cursor) cursor).getColumnIndexOrThrow("finish_time")));
            record.setFeeAlbumId(((Cursor) cursor).getString(((Cursor) cursor).getColumnIndexOrThrow("album_id")));
            record.setAlbumId(((Cursor) cursor).getInt(((Cursor) cursor).getColumnIndexOrThrow("album_id")));
            record.setAlbumName(((Cursor) cursor).getString(((Cursor) cursor).getColumnIndexOrThrow("albumName")));
            record.setArtistId(((Cursor) cursor).getInt(((Cursor) cursor).getColumnIndexOrThrow("artist_id")));
            record.setArtistName(((Cursor) cursor).getString(((Cursor) cursor).getColumnIndexOrThrow("artistName")));
            record.setBitrate(((Cursor) cursor).getInt(((Cursor) cursor).getColumnIndexOrThrow("bitrate")));
            record.setSongName(((Cursor) cursor).getString(((Cursor) cursor).getColumnIndexOrThrow("display_name")));
            record.setDuration(((Cursor) cursor).getInt(((Cursor) cursor).getColumnIndexOrThrow("duration")));
            record.setGenre(((Cursor) cursor).getString(((Cursor) cursor).getColumnIndexOrThrow("genre")));
            record.set320Hash(((Cursor) cursor).getString(((Cursor) cursor).getColumnIndexOrThrow("hash_320")));
            record.setHash(((Cursor) cursor).getString(((Cursor) cursor).getColumnIndexOrThrow("hashValue")));
            record.setM4aHash(((Cursor) cursor).getString(((Cursor) cursor).getColumnIndexOrThrow("m4a_hash")));
            record.setM4aSize(((Cursor) cursor).getInt(((Cursor) cursor).getColumnIndexOrThrow("m4a_size")));
            record.setM4aUrl(((Cursor) cursor).getString(((Cursor) cursor).getColumnIndexOrThrow("m4aUrl")));
            record.setMvHash(((Cursor) cursor).getString(((Cursor) cursor).getColumnIndexOrThrow("mvHashvalue")));
            record.setMvTracks(((Cursor) cursor).getInt(((Cursor) cursor).getColumnIndexOrThrow("mvtrack")));
            record.setMvType(((Cursor) cursor).getInt(((Cursor) cursor).getColumnIndexOrThrow("mvtype")));
            record.setHashType(((Cursor) cursor).getInt(((Cursor) cursor).getColumnIndexOrThrow("is_server_hash")));
            record.setSize(((Cursor) cursor).getInt(((Cursor) cursor).getColumnIndexOrThrow("size")));
            record.set320Size(((Cursor) cursor).getInt(((Cursor) cursor).getColumnIndexOrThrow("size_320")));
            record.setSqHash(((Cursor) cursor).getString(((Cursor) cursor).getColumnIndexOrThrow("sq_hash")));
            record.setSqSize(((Cursor) cursor).getInt(((Cursor) cursor).getColumnIndexOrThrow("sq_size")));
            record.setTrackId(((Cursor) cursor).getInt(((Cursor) cursor).getColumnIndexOrThrow("track_id")));
            record.setTrackName(((Cursor) cursor).getString(((Cursor) cursor).getColumnIndexOrThrow("trackName")));
            record.setTopic(((Cursor) cursor).getString(((Cursor) cursor).getColumnIndexOrThrow("topic")));
            record.setSongType(((Cursor) cursor).getString(((Cursor) cursor).getColumnIndex("songType")));
          } else {
            // Other result types keep only the path of their saved data.
            record.setSavePath(((Cursor) cursor).getString(((Cursor) cursor).getColumnIndexOrThrow("save_path")));
          }
          list.add(record);
          ((Cursor) cursor).moveToNext();
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (cursor != null)
          ((Cursor) cursor).close();
      }
      return list;
    }
    return recordCache;
  }
  
  /**
   * Maps each row of a caller-supplied cursor to a RecognizeRecord holding the song columns, then
   * closes that cursor, so the caller must not use it afterwards. A null cursor gives an empty
   * list; a read error stops the loop but keeps the rows read before it.
   */
  public static ArrayList<RecognizeRecord> readRecords(Cursor cursor) {
    ArrayList list;
    list = new ArrayList();
    if (cursor != null) {
      try {
        cursor.moveToFirst();
        while (true) {
          if (cursor.isAfterLast())
            break;
          RecognizeRecord record = new RecognizeRecord();
          record.setRid(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
          record.setSaveTime(cursor.getString(cursor.getColumnIndexOrThrow("save_date_time")));
          record.setArtistName(cursor.getString(cursor.getColumnIndexOrThrow("artistName")));
          record.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
          record.setSongName(cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
          record.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
          record.set320Hash(cursor.getString(cursor.getColumnIndexOrThrow("hash_320")));
          record.setHash(cursor.getString(cursor.getColumnIndexOrThrow("hashValue")));
          record.setM4aHash(cursor.getString(cursor.getColumnIndexOrThrow("m4a_hash")));
          record.setM4aSize(cursor.getLong(cursor.getColumnIndexOrThrow("m4a_size")));
          record.setMvHash(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
          record.setHashType(cursor.getInt(cursor.getColumnIndexOrThrow("is_server_hash")));
          record.setSqHash(cursor.getString(cursor.getColumnIndexOrThrow("sq_hash")));
          record.setMvHash(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
          record.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
          record.setSqSize(cursor.getLong(cursor.getColumnIndexOrThrow("sq_size")));
          record.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("trackName")));
          record.setTypeCount(cursor.getInt(cursor.getColumnIndexOrThrow("result_type_count")));
          list.add(record);
          cursor.moveToNext();
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (cursor != null)
          cursor.close();
      }
    }
    return list;
  }
  
  /**
   * Writes one record using the row built by toContentValues. Returns the new row id parsed from
   * the last segment of the returned URI, or -1 for a null record or a null URI.
   */
  public static long insertRecord(RecognizeRecord record) {
    long id = -1;
    if (record != null) {
      Uri uri = KGCommonApplication.getAppContext().getContentResolver().insert(MusicHunterUris.musicHunterTableUri, toContentValues(new RecognizeRecord[]{record})[0]);
      id = uri != null ? ContentUris.parseId(uri) : -1;
    }
    return id;
  }
  
  /**
   * Matches on both trackName and display_name. The cursor is closed inside readRecords, and any
   * query error counts as not found.
   */
  public static boolean hasRecord(RecognizeRecord record) {
    boolean found = false;
    Cursor cursor = null;
    try {
      cursor = KGCommonApplication.getAppContext().getContentResolver().query(MusicHunterUris.musicHunterTableUri, null, "trackName = ? AND display_name = ?", new String[]{String.valueOf(record.getTrackName()), String.valueOf(record.getSongName())}, null);
    } catch (Exception e) {
      if (cursor != null)
        cursor.close();
      cursor = null;
    }
    if (cursor != null) {
      ArrayList list = readRecords(cursor);
      if (list.size() > 0)
        found = true;
    }
    return found;
  }
  
  /**
   * Deletes the rows whose _id equals the rid of each record; for example, rids 5 and 9 build "_id
   * in (5, 9)". Returns the provider's count of deleted rows.
   */
  public static int deleteRecords(ArrayList<RecognizeRecord> records) {
    StringBuffer whereArgs = new StringBuffer();
    for (int i = 0; i < records.size(); i++) {
      if (whereArgs.length() > 0)
        whereArgs.append(", ");
      whereArgs.append(records.get(i).getRid());
    }
    return KGCommonApplication.getAppContext().getContentResolver().delete(MusicHunterUris.musicHunterTableUri, "_id in (" + whereArgs
            .toString() + ")", null);
  }

  /**
   * Removes every row of result types 2, 1 and 0 and leaves recognized songs (type 3) in place.
   */
  public static void deleteAllRecords() {
    StringBuffer sb = new StringBuffer();
    sb.append(2);
    sb.append(",");
    sb.append(1);
    sb.append(",");
    sb.append(0);
    String selection = "result_type in (" + sb.toString() + ")";
    KGCommonApplication.getAppContext().getContentResolver().delete(MusicHunterUris.musicHunterTableUri, selection, null);
  }
  
  public static void deleteById(long musicId) {
    String where = "_id = ? ";
    KGCommonApplication.getAppContext().getContentResolver().delete(MusicHunterUris.musicHunterTableUri, where, new String[]{String.valueOf(musicId)});
  }

  /**
   * Sets the record to type 2 on success or 0 otherwise and stores the given count. It also stamps
   * save_date_time with the current time, which moves the row to the front of the newest-first
   * listings.
   */
  public static void updateRecordResult(long musicId, boolean isSuccess, int resultTypeCount) {
    ContentValues values = new ContentValues();
    byte resultType = 0;
    if (isSuccess)
      resultType = 2;
    values.put("result_type", Integer.valueOf(resultType));
    values.put("save_date_time", RecognizeRecord.formatTimeStamp(System.currentTimeMillis()));
    values.put("result_type_count", Integer.valueOf(resultTypeCount));
    KGCommonApplication.getAppContext().getContentResolver().update(MusicHunterUris.musicHunterTableUri, values, "_id = ? ", new String[]{String.valueOf(musicId)});
  }
  
  public static void deleteByDisplayName(String displayName) {
    String where = "display_name = ? ";
    KGCommonApplication.getAppContext().getContentResolver().delete(MusicHunterUris.musicHunterTableUri, where, new String[]{String.valueOf(displayName)});
  }
  
  /**
   * Deletes by display name, so every row sharing this record's song name is removed, not only
   * this one.
   */
  public static void deleteRecord(RecognizeRecord record) {
    deleteByDisplayName(record.getSongName());
  }
  
  /**
   * Returns pages of five record rows; offset 10 returns the 11th to 15th newest.
   */
  public static ArrayList<RecognizeRecord> getRecordsWithOffset(int offset) {
    return queryRecords(RecordType.Record, " LIMIT 5 OFFSET " + offset);
  }
  
  /**
   * Builds one ContentValues per record, in the same order as the input. Unidentified records get
   * the shared fields plus save_path; identified ones take their song fields from getMusic().
   */
  public static ContentValues[] toContentValues(RecognizeRecord[] records) {
    ContentValues[] values = new ContentValues[records.length];
    for (int i = 0; i < records.length; i++) {
      ContentValues value = new ContentValues();
      value.put("save_date_time", records[i].getSaveTime());
      value.put("finish_time", Double.valueOf(records[i].getFinishTime()));
      value.put("result_type", Integer.valueOf(records[i].getResultType()));
      value.put("record_type", Integer.valueOf(records[i].getRecordType()));
      value.put("result_type_count", Integer.valueOf(records[i].getTypeCount()));
      if (!records[i].isIdentified()) {
        value.put("save_path", records[i].getSavePath());
      } else {
        value.put("display_name", records[i].getMusic().getDisplayName());
        value.put("trackName", records[i].getMusic().getTrackName());
        value.put("topic", records[i].getMusic().getTopic());
        value.put("albumName", records[i].getMusic().getAlbumName());
        value.put("album_id", Long.valueOf(records[i].getMusic().getAlbumId()));
        value.put("track_id", Long.valueOf(records[i].getMusic().getTrackId()));
        // The stored artist is derived from the display name, not from an artist field.
        value.put("artistName", parseArtistName(records[i].getMusic().getDisplayName()));
        value.put("genre", records[i].getMusic().getGenre());
        value.put("artist_id", Long.valueOf(records[i].getMusic().getArtistId()));
        // add_date and modified_date both get the time at which the row is built.
        value.put("add_date", Long.valueOf(System.currentTimeMillis()));
        value.put("modified_date", Long.valueOf(System.currentTimeMillis()));
        value.put("size", Long.valueOf(records[i].getMusic().getSize()));
        value.put("hashValue", records[i].getMusic().getHash());
        value.put("bitrate", Integer.valueOf(records[i].getMusic().getBitrate()));
        value.put("duration", Long.valueOf(records[i].getMusic().getDuration()));
        value.put("m4a_hash", records[i].getMusic().getM4aHash());
        value.put("m4a_size", Long.valueOf(records[i].getMusic().getM4aSize()));
        value.put("m4aUrl", records[i].getMusic().getM4aUrl());
        value.put("hash_320", records[i].getMusic().get320Hash());
        value.put("size_320", Long.valueOf(records[i].getMusic().get320Size()));
        value.put("sq_hash", records[i].getMusic().getSqHash());
        value.put("sq_size", Long.valueOf(records[i].getMusic().getSqSize()));
        value.put("mvHashvalue", records[i].getMusic().getMvHash());
        value.put("mvtrack", Integer.valueOf(records[i].getMusic().getMvTracks()));
        value.put("mvtype", Integer.valueOf(records[i].getMusic().getMvType()));
        value.put("mv_match_time", Long.valueOf(records[i].getMusic().getMvMatchTime()));
        value.put("is_server_hash", Integer.valueOf(records[i].getMusic().getHashType()));
        value.put("songType", records[i].getMusic().getSongType());
      }
      values[i] = value;
    }
    return values;
  }
  
  // Takes the part before the first " - " (or "-") of a display name as the artist.
  private static String parseArtistName(String songName) {
    // Returned for an empty name, or for a name with no separator after its first character.
    String str = "未知歌手";
    int i;
    if (!TextUtils.isEmpty(songName)) {
      i = songName.indexOf(" - ");
      if (i == -1)
        i = songName.indexOf("-");
      // i > 0 skips a separator at position 0: "Singer - Song" gives "Singer", while "-Song" keeps
      // the default.
      if (i > 0)
        str = songName.substring(0, i).trim();
    }
    return str;
  }
  /**
   * Selects which result types queryRecords reads: Music for type 3, Record for types 2, 1 and 0.
   */
  public enum RecordType {
    Music, Record
  }
}

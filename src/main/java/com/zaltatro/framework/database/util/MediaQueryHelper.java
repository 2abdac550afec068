/*
 * Reads audio files from the platform media store and groups them by folder, and wraps
 * ContentResolver.query so that certain provider errors come back as a null cursor. getLocalSongs
 * asks for ids and paths sorted by path, keeps only rows whose path passes the audio-file check,
 * and builds one SongFolder per folder with the ids found there. The static UriMatcher maps
 * artist, album, playlist and genre media uris, and the app provider's playlist uri, to codes 1 to
 * 5.
 */
package com.zaltatro.framework.database.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.provider.MediaStore;

import com.zaltatro.android.common.entity.SongFolder;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.scan.MimeTypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class MediaQueryHelper {

    public static String[] audioColumns = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TRACK};
    public final static ArrayList<Object> emptyObjects = new ArrayList<Object>(0);
    public static final ArrayList<SongFolder> emptyEntries = new ArrayList<SongFolder>(0);
    public static final long[] emptyIds = new long[0];
    private static final UriMatcher uriMatcher;

    static {

        // Any uri not registered below matches as NO_MATCH. "#" matches one numeric segment, so
        // external/audio/albums/42 gives code 2.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("media", "external/audio/artists/#", 1);
        uriMatcher.addURI("media", "external/audio/albums/#", 2);
        uriMatcher.addURI("media", "external/audio/playlists/#", 3);
        uriMatcher.addURI("media", "external/audio/genres/#", 4);
        uriMatcher.addURI("com.zaltatro.shiqu.provider","playlists/#",5);
    }

    public static ArrayList<SongFolder> getLocalSongs(Context context) {
        Cursor c = null;
        try {
            String[] cols = new String[]{"_id", "_data"};
            // Sorting by path keeps the ids inside each folder's list in path order.
            c = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, null, null, "_data");
            // The set holds the same keys as foldersWithId. The entries come out in HashSet
            // iteration order, not in path order.
            HashSet<String> folders = new HashSet<String>(0);

            Map<String, ArrayList<Integer>> foldersWithId = new HashMap<String, ArrayList<Integer>>();
            if (c != null) {
                int size = c.getCount();
                // The loop counts rows instead of testing moveToNext, so with zero rows its body
                // never runs and an empty list is returned.
                c.moveToFirst();
                for (int i = 0; i < size; i++) {
                    String filePath = c.getString(c.getColumnIndexOrThrow("_data"));
                    String folder = StringUtils.normalizePath(filePath);
                    // Rows that fail the audio check add nothing, so a folder holding only such
                    // files gets no SongFolder.
                    if (MimeTypeUtils.isAudioFile(filePath)) {
                        folders.add(folder);
                        if (foldersWithId.containsKey(folder)) {
                            foldersWithId.get(folder).add(c.getInt(c.getColumnIndexOrThrow("_id")));

                        } else {
                            ArrayList<Integer> newIds = new ArrayList<Integer>();
                            newIds.add(c.getInt(c.getColumnIndexOrThrow("_id")));
                            foldersWithId.put(folder, newIds);

                        }
                    }
                    c.moveToNext();
                }

                int folderSize = folders.size();
                ArrayList<SongFolder> entries = new ArrayList<SongFolder>(folderSize);
                for (String folder : folders) {
                    SongFolder f = new SongFolder(folder, foldersWithId.get(folder));
                    entries.add(f);
                }

                // The cursor is closed here on success and in the catch block on failure.
                c.close();

                return entries;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null) {
                c.close();
            }
        }

        // Reached when the query returns null or any exception is caught. Callers receive the
        // shared emptyEntries list.
        return emptyEntries;
    }

    /**
     * A positive limit is appended as a "limit" query parameter, and whether the provider honours
     * it is up to that provider. Returns null when there is no resolver or when one of the three
     * caught exceptions is thrown; other exceptions propagate. The caller must close the returned
     * cursor.
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder, int limit) {
        try {
            ContentResolver resolver = context.getContentResolver();

            if (resolver == null) {
                return null;
            }
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build();
            }
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException ex) {
            return null;
        } catch (IllegalStateException ise) {
            return null;
        } catch (SQLiteDiskIOException e) {
            return null;
        }
    }

    /**
     * A limit of 0 means no limit parameter is added.
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(context, uri, projection, selection, selectionArgs, sortOrder, 0);
    }
}

/*
 * Rewrites song ids and file ids stored in recent-play rows, going through the content resolver on
 * the recent play path URI. updateSongId and updateFileId each issue one update that replaces
 * every row carrying the old id. batchUpdateSongIds turns a map of old to new song ids into update
 * operations and hands them all to BatchProvider in one call.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.util.BatchProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MusicIdUpdater {
    public static void updateSongId(long oldMusicId, long newMusicId) {
        ContentValues values = new ContentValues();
        values.put("songid", Long.valueOf(newMusicId));
        // The affected-row count returned by update is discarded, so callers cannot tell whether
        // any row matched.
        KGCommonApplication.getAppContext().getContentResolver().update(RecentPlayColumns.recentPlayPathUri, values, "songid = ?", new String[]{String.valueOf(oldMusicId)});
    }

    public static void batchUpdateSongIds(HashMap<Long, Long> correctSidMap) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Iterator<Map.Entry<Long, Long>> it = correctSidMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Long> sid = it.next();
            long originalSid = sid.getKey().longValue();
            long correctSid = sid.getValue().longValue();
            // Entries that map an id to itself are skipped, since updating them would change
            // nothing. An empty or all-identity map still sends an empty operation list.
            if (originalSid != correctSid) {
                ContentValues values = new ContentValues();
                values.put("songid", Long.valueOf(correctSid));
                operations.add(ContentProviderOperation.newUpdate(RecentPlayColumns.recentPlayPathUri).withValues(values).withSelection("songid = ?", new String[]{String.valueOf(originalSid)}).build());
            }
        }
        BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), operations);
    }

    public static void updateFileId(long oldFileId, long newFileId) {
        ContentValues values = new ContentValues();
        values.put("fileid", Long.valueOf(newFileId));
        KGCommonApplication.getAppContext().getContentResolver().update(RecentPlayColumns.recentPlayPathUri, values, "fileid = ?", new String[]{String.valueOf(oldFileId)});
    }
}

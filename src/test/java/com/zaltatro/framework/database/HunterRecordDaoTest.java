/*
 * Checks HunterRecordDao through its content provider. The identified helper builds song records,
 * and each test inserts records and reads them back. The first test mixes two songs and one
 * unidentified recording, and checks that getMusicRecords gives the songs newest first while
 * getRecords gives only the recording. The second test queries a record by _id through the content
 * resolver and turns the cursor back into records.
 */
package com.zaltatro.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.RecognizeRecord;
import com.zaltatro.common.app.KGCommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * An identified song goes into the history through the provider (music_hunter_record) and the
 * history reads it back, newest first; an unidentified recording is kept apart from the songs.
 */
@RunWith(RobolectricTestRunner.class)
public class HunterRecordDaoTest {

    /**
     * The track name is the text after " - ". For example, "Singer - First song" has " - " at
     * index 6, and 6 + 3 gives "First song".
     */
    public static RecognizeRecord identified(String displayName, String hash, String time) {
        KGMusic music = new KGMusic();
        music.setDisplayName(displayName);
        music.setTrackName(displayName.substring(displayName.indexOf(" - ") + 3));
        music.setHashValue(hash);
        RecognizeRecord record = new RecognizeRecord(music);
        // These tests mark an identified song with result type 3 and a recording with 0.
        record.setResultType(3);
        record.setSaveTime(time);
        return record;
    }

    @Test
    public void identifiedSongsAreReadBackByTheHistoryNewestFirst() {
        // An insert returns the new row id, which is greater than zero when the row was written.
        assertTrue(HunterRecordDao.insertRecord(identified("Singer - First song", "aaaa1111", "2026-12-16 05:00:00")) > 0);
        assertTrue(HunterRecordDao.insertRecord(identified("Singer - Second song", "bbbb2222", "2026-12-16 06:00:00")) > 0);
        RecognizeRecord recording = new RecognizeRecord();
        recording.setResultType(0);
        recording.setSaveTime("2026-12-16 07:00:00");
        recording.setSavePath("/sdcard/record.wav");
        // This insert's return value is not checked. The recording matters only through the counts
        // below.
        HunterRecordDao.insertRecord(recording);

        // Only the two songs come back, and the later save time comes first.
        List<RecognizeRecord> songs = HunterRecordDao.getMusicRecords();

        assertEquals(2, songs.size());
        assertEquals("Singer - Second song", songs.get(0).getSongName());
        assertEquals("bbbb2222", songs.get(0).getHash());
        assertEquals("Singer - First song", songs.get(1).getSongName());
        // getRecords gives only the one recording, so the two kinds of record are counted apart.
        assertEquals(1, HunterRecordDao.getRecords().size());
    }

    @Test
    public void aRecordReadFromACursorKeepsItsTrackName() {
        RecognizeRecord record = identified("Singer - Third song", "cccc3333", "2026-12-16 08:00:00");
        record.setAlbumName("Third album");
        long id = HunterRecordDao.insertRecord(record);
        // The row is fetched by its id straight through the content resolver.
        Cursor cursor = KGCommonApplication.getAppContext().getContentResolver().query(MusicHunterUris.musicHunterTableUri,
                null, "_id = ?", new String[]{String.valueOf(id)}, null);

        List<RecognizeRecord> read = HunterRecordDao.readRecords(cursor);
        // The row is deleted after reading, so it does not stay in the table.
        HunterRecordDao.deleteById(id);

        assertEquals(1, read.size());
        // The track name "Third song" comes back unchanged from the cursor.
        assertEquals("Third song", read.get(0).getTrackName());
    }
}

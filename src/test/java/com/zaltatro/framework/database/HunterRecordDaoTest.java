package com.zaltatro.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.RecognizeRecord;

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

    private static RecognizeRecord identified(String displayName, String hash, String time) {
        KGMusic music = new KGMusic();
        music.setDisplayName(displayName);
        music.setTrackName(displayName.substring(displayName.indexOf(" - ") + 3));
        music.setHashValue(hash);
        RecognizeRecord record = new RecognizeRecord(music);
        record.setResultType(3);
        record.setSaveTime(time);
        return record;
    }

    @Test
    public void identifiedSongsAreReadBackByTheHistoryNewestFirst() {
        assertTrue(HunterRecordDao.insertRecord(identified("Singer - First song", "aaaa1111", "2026-12-16 05:00:00")) > 0);
        assertTrue(HunterRecordDao.insertRecord(identified("Singer - Second song", "bbbb2222", "2026-12-16 06:00:00")) > 0);
        RecognizeRecord recording = new RecognizeRecord();
        recording.setResultType(0);
        recording.setSaveTime("2026-12-16 07:00:00");
        recording.setSavePath("/sdcard/record.wav");
        HunterRecordDao.insertRecord(recording);

        List<RecognizeRecord> songs = HunterRecordDao.getMusicRecords();

        assertEquals(2, songs.size());
        assertEquals("Singer - Second song", songs.get(0).getSongName());
        assertEquals("bbbb2222", songs.get(0).getHash());
        assertEquals("Singer - First song", songs.get(1).getSongName());
        assertEquals(1, HunterRecordDao.getRecords().size());
    }
}

package com.zaltatro.common.musicfees;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.service.TestServices;
import com.zaltatro.framework.service.KugouPlaybackService;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicFeesHelperTest {

    private static KGMusicWrapper song(String hash, int charge) {
        KGMusic music = new KGMusic("test");
        music.setHashValue(hash);
        music.setDisplayName("Singer - " + hash);
        music.setCharge(charge);
        return new KGMusicWrapper(music, "test");
    }

    /**
     * A list handed to the listen fee check plays at once when no song needs payment; a list with
     * a song that needs payment waits in the fee queue (for the fee screen) and the player keeps
     * what it had.
     */
    @Test
    public void freeSongsPlayAtOnceAndAListNeedingPaymentWaitsForTheFeeCheck() {
        TestServices.register(KugouPlaybackService.class);
        PlaybackServiceUtil.bindToService(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();

        String key = MusicFeesHelper.cacheWrapperBatches(new KGMusicWrapper[] {song("aaa", 0), song("bbb", 0)});
        MusicFeesHelper.playListAt(key, 1, false, null, true);
        assertEquals(2, PlaybackServiceUtil.getQueueSize());
        assertEquals("bbb", PlaybackServiceUtil.getCurKGSong().getHashValue());

        key = MusicFeesHelper.cacheWrapperBatches(new KGMusicWrapper[] {song("ccc", 0), song("ddd", 0x1)});
        MusicFeesHelper.playListAt(key, 0, false, null, true);
        assertEquals(2, PlaybackServiceUtil.getQueueSize());
        assertEquals("bbb", PlaybackServiceUtil.getCurKGSong().getHashValue());
    }
}

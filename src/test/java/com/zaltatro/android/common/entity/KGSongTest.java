/*
 * Builds one fixed song in a helper and checks it along two paths. The first puts the song in a
 * Bundle, flattens the Bundle through a Parcel and reads it back, then converts it to KGMusic and
 * back to KGSong. The second asks the song and its KGMusic form which quality and hash serve a
 * requested quality.
 */
package com.zaltatro.android.common.entity;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.zaltatro.common.entity.SongQuality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The identify screen keeps its current song in the saved state and turns it into a KGMusic to
 * download or add it: both keep the song, and a quality the song lacks falls back to the next
 * lower one it has.
 */
@RunWith(RobolectricTestRunner.class)
public class KGSongTest {

    /**
     * Each test gets a fresh song with a standard hash and a 320 hash but no m4a hash, and the
     * fallback assertions depend on exactly that set.
     */
    private static KGSong song() {
        KGSong song = new KGSong("听歌识曲");
        song.setDisplayName("歌手 - 歌名");
        song.setArtistName("歌手");
        song.setTrackName("歌名");
        song.setHashValue("0123456789abcdef0123456789abcdef");
        song.setSize(4718592L);
        song.setHash_320("fedcba9876543210fedcba9876543210");
        song.setSize_320(11796480L);
        song.setDuration(245000L);
        song.setMusicCharge(1, 2, 3);
        return song;
    }

    @Test
    public void savedStateAndMusicFormKeepTheSong() {
        Bundle state = new Bundle();
        state.putParcelable("temp_song", song());
        Parcel parcel = Parcel.obtain();
        // Writing the whole Bundle rather than only the song exercises the same flattening that
        // saved instance state goes through.
        state.writeToParcel(parcel, 0);
        // The write leaves the position at the end of the data, so it is rewound before reading or
        // the read would find nothing.
        parcel.setDataPosition(0);
        Bundle restoredState = Bundle.CREATOR.createFromParcel(parcel);
        // Without the test's class loader the restored Bundle could not find KGSong's creator when
        // getParcelable unflattens the entry.
        restoredState.setClassLoader(KGSong.class.getClassLoader());
        parcel.recycle();

        KGSong restored = (KGSong) restoredState.getParcelable("temp_song");
        assertEquals("歌手 - 歌名", restored.getDisplayName());
        assertEquals("0123456789abcdef0123456789abcdef", restored.getHashValue());
        assertEquals(11796480L, restored.getSize_320());
        // The three charge values come back packed into one int, each shifted four bits further:
        // 1<<2 = 4, 2<<6 = 128, 3<<10 = 3072, so 3204 in all.
        assertEquals((1 << 2) | (2 << 6) | (3 << 10), restored.getCharge());
        assertEquals("听歌识曲", restored.getSource());

        KGMusic music = restored.toMusic();
        assertEquals("歌名", music.getSongName());
        assertEquals("歌手", music.getSingerName());
        assertEquals(restored.getHashValue(), music.getHash());
        assertEquals("fedcba9876543210fedcba9876543210", music.getHqHash());
        assertEquals(11796480L, music.get320Size());
        // Going back from KGMusic to KGSong must still carry the 320 hash.
        assertEquals(restored.getHash_320(), music.toKGSong().getHash_320());
    }

    @Test
    public void missingQualityFallsBackToTheNextLowerOne() {
        KGSong song = song();
        // The song has no hash for super, so the request settles on highest, the next quality down
        // that it does have.
        assertEquals(SongQuality.QUALITY_HIGHEST, song.getNearestSongQuality(SongQuality.QUALITY_SUPER));
        assertEquals(SongQuality.QUALITY_HIGH, song.getNearestSongQuality(SongQuality.QUALITY_HIGH));
        // No m4a hash: the low quality plays the standard file.
        assertEquals(SongQuality.QUALITY_LOW, song.getNearestSongQuality(SongQuality.QUALITY_LOW));
        // With no m4a hash, the low-quality lookup hands back the standard hash itself.
        assertEquals(song.getHashValue(), song.getHashOf(SongQuality.QUALITY_LOW));
        // The KGMusic form applies the same fallback as the song.
        assertEquals(SongQuality.QUALITY_HIGHEST, song.toMusic().getFitQuality(SongQuality.QUALITY_SUPER));
    }
}

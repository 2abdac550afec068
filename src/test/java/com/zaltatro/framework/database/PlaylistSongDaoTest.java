package com.zaltatro.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistMusic;
import com.zaltatro.common.app.KGCommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A song written with KGMusicDao, a playlist written with KGPlayListDao and the playlist's song
 * row built by PlaylistSongDao are read back through the provider as the playlist's songs.
 * (KGMusicDao.insertMusic and its siblings put two values under blank column names and always
 * fail, so the song is written the way the scan writes it.)
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSongDaoTest {

    @Test
    public void aSongAddedToAPlaylistIsReadBackAsItsSong() {
        long songId = KGMusicDao.insertFromScan("Singer - Song", "Song", "Album", "Singer", 180000,
                "/sdcard/Music/Singer - Song.mp3", 3000000);
        assertTrue(songId > 0);

        Playlist playlist = new Playlist();
        playlist.setName("Favourites");
        long playlistId = ContentUris.parseId(KGPlayListDao.insertPlaylist(playlist));
        KGCommonApplication.getAppContext().getContentResolver().insert(PlaylistSongUris.playlistSongOpenUri,
                PlaylistSongDao.buildPlaylistSongValues(playlistId, songId, 0, 1));

        assertEquals("Favourites", KGPlayListDao.getPlaylistById(playlistId).getName());
        List<PlaylistMusic> songs = PlaylistSongDao.queryPlaylistSongs((int) playlistId, null);
        assertEquals(1, songs.size());
        assertEquals(songId, songs.get(0).getSongId());
        assertEquals("Singer - Song", songs.get(0).getKgMusic().getDisplayName());
        assertEquals(1, PlaylistSongDao.countPlaylistSongs((int) playlistId));
    }
}

package com.zaltatro.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistMusic;
import com.zaltatro.common.app.KGCommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A song written with KGMusicDao, a playlist written with KGPlayListDao and the playlist's song
 * row built by PlaylistSongDao are read back through the provider, as the identify screen looks
 * up whether a song is in the favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSongDaoTest {

    @Test
    public void aSongAddedToAPlaylistIsFoundInItByItsHash() {
        KGMusic music = new KGMusic();
        music.setDisplayName("Singer - Song");
        music.setTrackName("Song");
        music.setArtistName("Singer");
        music.setHashValue("cccc3333");
        long songId = KGMusicDao.insertMusic(music);
        assertTrue(songId > 0);

        Playlist playlist = new Playlist();
        playlist.setName("Favourites");
        long playlistId = ContentUris.parseId(KGPlayListDao.insertPlaylist(playlist));
        KGCommonApplication.getAppContext().getContentResolver().insert(PlaylistSongUris.playlistSongOpenUri,
                PlaylistSongDao.buildPlaylistSongValues(playlistId, songId, 0, 1));

        assertEquals("Favourites", KGPlayListDao.getPlaylistById(playlistId).getName());
        PlaylistMusic found = PlaylistSongDao.findPlaylistMusicByHash(playlistId, "CCCC3333");
        assertNotNull(found);
        assertEquals(songId, found.getMusicId());
        assertEquals(1, PlaylistSongDao.countPlaylistSongs((int) playlistId));
        assertNull(PlaylistSongDao.findPlaylistMusicByHash(playlistId, "dddd4444"));
    }
}

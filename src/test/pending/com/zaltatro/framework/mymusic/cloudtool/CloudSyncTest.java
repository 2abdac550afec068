package com.zaltatro.framework.mymusic.cloudtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistMusic;
import com.zaltatro.common.environment.GlobalVariableManager;
import com.zaltatro.common.userinfo.login.LoginHelper;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudsync.PlaylistInfoRequest;
import com.zaltatro.framework.mymusic.cloudsync.PlaylistInfoResult;
import com.zaltatro.framework.mymusic.cloudsync.protocol.SongModifyRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

/**
 * A playlist and its song kept by the cloud come back into the signed-in user's local playlists
 * when a cloud sync runs (version, list and list-file requests, then the local tables).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    @Before
    public void signIn() {
        StubServer.get();
        LoginHelper.getInstance().saveToken("token", 7);
        GlobalVariableManager.getInstance().setString(7, "tester");
    }

    @After
    public void signOut() {
        LoginHelper.getInstance().clearToken();
    }

    @Test
    public void aCloudPlaylistComesBackWithItsSongOnSync() {
        Playlist sent = new Playlist();
        sent.setName("Road songs");
        PlaylistInfoResult added = new PlaylistInfoRequest(7, 0, sent).fetch();
        assertEquals(144, added.getCode());
        SongModifyRequest song = new SongModifyRequest(7, added.getListId(), added.getCreateVersion(), 0);
        song.addSong(2, 1, "aaaa1111bbbb2222cccc3333dddd4444", 3000000, 180000, 1, (short) 128,
                "Singer - Road", 1, 0, 0, 0, "");
        assertEquals(144, song.fetch().getCmd());

        new CloudSync(false, false).execute();

        Playlist back = null;
        for (Playlist playlist : KGPlayListDao.getPlaylists(2)) {
            if ("Road songs".equals(playlist.getName())) {
                back = playlist;
            }
        }
        assertNotNull(back);
        assertEquals(added.getListId(), back.getListId());
        List<PlaylistMusic> songs = PlaylistSongDao.queryPlaylistSongs(back.getPlaylistId(), null);
        assertEquals(1, songs.size());
        assertEquals("aaaa1111bbbb2222cccc3333dddd4444", songs.get(0).getHashValue());
    }
}

/*
 * Signs user 7 in against the stub server, creates a cloud playlist through PlaylistInfoRequest,
 * runs CloudSync, and then looks for that playlist among the local playlists. The Before and After
 * methods pair saving a token with clearing it, so the signed-in state does not outlive the test.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.GlobalVariableManager;
import com.zaltatro.common.userinfo.login.LoginHelper;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudsync.PlaylistInfoRequest;
import com.zaltatro.framework.mymusic.cloudsync.PlaylistInfoResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * A playlist kept by the cloud comes back into the signed-in user's local playlists when a cloud
 * sync runs (version, list and list-file requests, then the local tables).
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
    public void aCloudPlaylistComesBackOnSync() {
        Playlist sent = new Playlist();
        sent.setName("Road songs");
        PlaylistInfoResult added = new PlaylistInfoRequest(7, 0, sent).fetch();
        assertEquals(144, added.getCode());

        // The local tables are read as soon as execute returns, so the sync's writes must be
        // finished by then.
        new CloudSync(false, false).execute();

        Playlist back = null;
        // Matches by name; if several playlists share the name, the last one found is kept.
        for (Playlist playlist : KGPlayListDao.getPlaylists(2)) {
            if ("Road songs".equals(playlist.getName())) {
                back = playlist;
            }
        }
        assertNotNull(back);
        // The local row must carry the list id returned when the playlist was added, which ties it
        // to the same cloud playlist.
        assertEquals(added.getListId(), back.getListId());
    }
}

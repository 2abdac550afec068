package com.zaltatro.framework.mymusic.cloudsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.android.common.entity.Playlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import stubserver.data.DataHandlers;

/**
 * A playlist sent to the cloud with PlaylistInfoRequest is kept there and comes back with its new
 * list id; a later PlaylistSyncRequest for that list reads the cloud's versions and list count.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistCloudSyncTest {

    @Before
    public void startCloud() {
        StubServer.get();
    }

    @Test
    public void aPlaylistSentToTheCloudComesBackFromIt() {
        int before = DataHandlers.getPlaylists().size();
        Playlist playlist = new Playlist();
        playlist.setName("Road songs");
        playlist.setListType(1);
        playlist.setListSource(1);

        PlaylistInfoResult added = new PlaylistInfoRequest(0, 0, playlist).fetch();

        assertEquals(144, added.getCode());
        assertEquals("Road songs", added.getName());
        assertEquals(1, added.getListType());
        assertTrue(added.getListId() > 0);
        assertEquals(before + 1, DataHandlers.getPlaylists().size());

        playlist.setListId(added.getListId());
        PlaylistSyncResult synced = new PlaylistSyncRequest(0, added.getVersion() - 1, playlist).fetch();
        assertEquals(144, synced.getCmd());
        assertEquals(added.getVersion(), synced.getLMVersion());
        assertEquals(added.getVersion() - 1, synced.getBaseLMVersion());
    }
}

/*
 * Event posted on EventBus by CloudPlaylistAddTask, carrying whether the cloud add succeeded and
 * the playlist involved.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.Playlist;

public class CloudPlaylistEvent {
    private boolean added;
    private Playlist playlist;

    public CloudPlaylistEvent(boolean added, Playlist playlist) {
        this.added = added;
        this.playlist = playlist;
    }
}

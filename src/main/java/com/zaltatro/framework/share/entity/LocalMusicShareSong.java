/*
 * ShareSong subtype that holds a LocalMusic, which starts null and has only a getter.
 */
package com.zaltatro.framework.share.entity;

import com.zaltatro.android.common.entity.LocalMusic;

public class LocalMusicShareSong extends ShareSong {
    private LocalMusic localMusic = null;

    public LocalMusic getLocalMusic() {
        return localMusic;
    }

}

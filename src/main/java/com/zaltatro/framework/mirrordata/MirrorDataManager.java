package com.zaltatro.framework.mirrordata;

import com.zaltatro.framework.mirrordata.dto.ISuppDataTransfer;
import com.zaltatro.framework.mirrordata.dto.song.KGMusicWrapperLite;

/**
 * Mirrors song data between the processes: the common service keeps the transfer that the support
 * process registers (CommonServiceUtil.initService), and the receiving side keeps the last song
 * handed over (SongCacheHolder.SongTransferReceiver).
 */
public class MirrorDataManager {

    private static final MirrorDataManager instance = new MirrorDataManager();
    private static volatile ISuppDataTransfer transfer;
    private volatile KGMusicWrapperLite lastSong;

    public static MirrorDataManager getInstance() {
        return instance;
    }

    public static void registerTransfer(ISuppDataTransfer dataTransfer) {
        transfer = dataTransfer;
    }

    public void onSongReceived(KGMusicWrapperLite song) {
        lastSong = song;
    }
}

package com.zaltatro.framework.mirrordata;

import com.zaltatro.framework.mirrordata.dto.ISuppDataTransfer;

/**
 * Holds the song-data transfer that the support process registers with the common service
 * (CommonServiceUtil.initService), through which song data is handed to that process.
 */
public class MirrorDataManager {

    private static volatile ISuppDataTransfer transfer;

    public static void registerTransfer(ISuppDataTransfer dataTransfer) {
        transfer = dataTransfer;
    }
}

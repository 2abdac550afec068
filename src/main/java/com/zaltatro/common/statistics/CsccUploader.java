/*
 * Sends Cscc entities through CsccManager. It first drains every entity left in CsccCache, sending
 * each asynchronously with the callback stored on it, and then sends the given entity with its own
 * callback and send mode.
 */
package com.zaltatro.common.statistics;

import com.zaltatro.common.statistics.crypto.CsccCache;
import com.zaltatro.common.statistics.crypto.CsccManager;
import com.zaltatro.common.statistics.cscc.entity.CsccCallback;
import com.zaltatro.common.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.statistics.upload.ExceptionHandler;

class CsccUploader {

    public static void upload(CsccEntity entity, CsccCallback csccCallback, boolean isSyncSend) {
        try {
            CsccEntity item;
            while ((item = CsccCache.poll()) != null) {
                sendEntity(item, item.getCallback(), false);
            }

            sendEntity(entity, csccCallback, isSyncSend);
        } catch (Exception e) {
            ExceptionHandler.getInstance().report(e);
        }
    }

    private static void sendEntity(CsccEntity entity, CsccCallback csccCallback, boolean isSyncSend) {
        entity.setCallback(csccCallback);
        CsccManager csccManager = CsccManager.getInstance();
        csccManager.send(entity, isSyncSend);
    }

}

package com.zaltatro.common.statistics.crypto;

import com.zaltatro.common.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.statistics.cscc.protocol.PostProtocol;

/**
 * Sends statistics entities over the CSCC channel: each entity's data line, compressed and
 * encrypted by PostProtocol, to the CSCC post URL.
 */
public class CsccManager {

    private static final CsccManager INSTANCE = new CsccManager();

    private long lastPostTime;

    public static CsccManager getInstance() {
        return INSTANCE;
    }

    /** True when the server took the entity. */
    public synchronized boolean send(CsccEntity entity, boolean sync) {
        CryptManager.init();
        long now = System.currentTimeMillis() / 1000;
        PostProtocol.PostResult result = new PostProtocol().postData(entity.getDataLine(), true, now, lastPostTime,
                entity.getDomainType(), entity.isIgnoreNetMode());
        lastPostTime = now;
        boolean ok = !result.hasError();
        entity.notifyInfo(ok ? null : result.getErrorCode());
        return ok;
    }

    public void submitCscc(CsccEntity entity, boolean needEncryption) {
        send(entity, false);
    }
}

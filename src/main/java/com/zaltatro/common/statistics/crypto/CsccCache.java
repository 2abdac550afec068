package com.zaltatro.common.statistics.crypto;

import com.zaltatro.common.statistics.cscc.entity.CsccEntity;

import java.util.LinkedList;

/**
 * Statistics entities waiting for the common service, in the order they came.
 */
public class CsccCache {

    private static final LinkedList<CsccEntity> QUEUE = new LinkedList<CsccEntity>();

    public static void add(CsccEntity entity) {
        synchronized (QUEUE) {
            QUEUE.add(entity);
        }
    }

    /** The oldest entity, or null. */
    public static CsccEntity poll() {
        synchronized (QUEUE) {
            return QUEUE.poll();
        }
    }
}

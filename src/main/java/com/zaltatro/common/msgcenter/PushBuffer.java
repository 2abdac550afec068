package com.zaltatro.common.msgcenter;

import com.zaltatro.common.push.entity.PushMessage;

import java.util.LinkedList;
import java.util.List;

public class PushBuffer {

    public static volatile boolean enabled = false;

    public static int bufferSize = 0;
    public static int flushInterval = 0;

    final static List<PushMessage> buffered = new LinkedList<PushMessage>();
    public static int pendingCount = 0;


    /**
     * Holds pushes back until more than bufferSize have arrived, then puts them in front
     * of the batch. Once flushInterval pushes have been counted, the first message of the
     * next batch is dropped.
     *
     * @param batch
     * @return true if the batch was held back or is empty after the drop
     */
    public static boolean filterBatch(List<PushMessage> batch) {

        if (!enabled) return false;

        if (bufferSize > 0) {

            if (buffered.size() + batch.size() < bufferSize + 1) {
                buffered.addAll(batch);
                return true;
            }

            batch.addAll(0, buffered);
            buffered.clear();
        }

        if (flushInterval > 0) {
            if (pendingCount >= flushInterval) {
                if (batch.size() > 0) {
                    batch.remove(0);
                    pendingCount = 0;
                    return batch.size() == 0;
                }
                return false;
            }
            pendingCount += batch.size();
            return false;
        }

        return false;
    }
}

/*
 * Bounded blocking queue that hands PCM chunks from a producer to a consumer and holds up to 500
 * chunks by default. enqueue blocks while the queue is full. A null buffer is queued as an
 * end-marker chunk with null data and length 0.
 */
package com.zaltatro.framework.musichunter.fp2013;

import java.util.concurrent.LinkedBlockingQueue;

public class PcmQueue {
    public LinkedBlockingQueue<PcmChunk> queue;
    public int capacity = 500;

    public PcmQueue() {
        resetQueue(capacity);
    }

    /**
     * Replaces the queue object, so any chunks in the old queue are dropped. The capacity field
     * keeps its old value.
     */
    public void resetQueue(int capacity) {
        queue = new LinkedBlockingQueue<PcmChunk>(capacity);
    }

    public int getSize() {
        return queue.size();
    }

    public void enqueue(byte[] pcmdata, int len) {
        try {
            if (pcmdata != null)
                queue.put(new PcmChunk(pcmdata, len));
            else
                queue.put(new PcmChunk(null, 0)); //结束标志
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * take blocks until a chunk arrives. An interrupt returns null, which differs from the end
     * marker, a chunk whose data is null.
     */
    public PcmChunk dequeue() {
        try {
            return queue.take();
        } catch (InterruptedException e) {
        }
        return null;
    }

    public void clear() {
        queue.clear();
    }

}

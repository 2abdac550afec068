/*
 * Wraps a native fingerprint handle opened by one of two engines, chosen by recordType, and shares
 * it among holders through a reference count. The constructor opens the handle and counts its
 * creator as the first holder. Each extra holder calls acquire, and each holder calls release. The
 * last release frees the handle with the matching engine and sets it to zero. process feeds PCM to
 * the engine that opened the handle and returns null once the handle is zero.
 */
package com.zaltatro.framework.musichunter.fp2013;

import java.util.concurrent.atomic.AtomicInteger;

public class FingerprintHandle {

    private long handle;// 句柄
    private Fingerprint2013 fingerprint2013;
    private FingerprintHumph fingerprintHumph;
    private AtomicInteger refCount;// 持有者引用计数
    private int recordType;//0:qy, 1:hesheng

    public FingerprintHandle(Fingerprint2013 fingerprint2013, FingerprintHumph fingerprintHumph, int recordType) {
        this.fingerprint2013 = fingerprint2013;
        this.fingerprintHumph = fingerprintHumph;
        this.recordType = recordType;

        // Any value other than 0 selects the humph engine, and release and process branch the same
        // way, so the handle is freed by the engine that created it.
        if (recordType == 0)
            this.handle = fingerprint2013.queryFingerprintXiaokongInitIntime();
        else
            this.handle = fingerprintHumph.fingerprintInit();

        this.refCount = new AtomicInteger(1);
    }

    /**
     * Refuses to raise a count that has already reached zero, so no one can take a handle that is
     * being freed. It retries when another thread changes the count between get and compareAndSet.
     */
    public boolean acquire() {
        for (; ; ) {
            int count = refCount.get();
            if (count == 0)
                return false;
            if (refCount.compareAndSet(count, count + 1))
                return true;
        }
    }

    public void release() {
        // A zero handle, after a failed init or after the last release, returns without touching
        // the count.
        if (handle == 0)
            return;

        if (refCount.decrementAndGet() == 0) {
            if (recordType == 0)
                fingerprint2013.queryFingerprintXiaokongFree(handle);
            else
                fingerprintHumph.fingerprintFree(handle);

            // With the handle at zero, later process calls return null and later release calls do
            // nothing.
            handle = 0;
        }
    }

    public int[] process(byte[] inputPCM, byte[] out, boolean isEndOfFile) {
        int[] processret = null;
        if (handle == 0)
            return null;

        if (recordType == 0) {
            processret = fingerprint2013.queryFingerprintXiaokong(handle, inputPCM, out, isEndOfFile);
        } else {
            processret = fingerprintHumph.fingerprintHumph(handle, inputPCM, out, isEndOfFile);
        }
        return processret;
    }
}

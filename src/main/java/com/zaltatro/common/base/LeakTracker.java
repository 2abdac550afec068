/*
 * Reports a named object's creation to MemoryLeakObserver and, when the garbage collector
 * finalizes it, its destruction. Errors during finalization are ignored.
 */
package com.zaltatro.common.base;

public class LeakTracker {

    private String instanceName;

    public LeakTracker(String mName) {
        instanceName = mName;
        MemoryLeakObserver.getInstance().recordInstanceCreated(mName);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            MemoryLeakObserver.getInstance().recordInstanceDestroyed(instanceName);
        } catch (Exception e) {
            // 回收时的统计异常直接忽略
        } finally {
            super.finalize();
        }
    }


}

/*
 * Base class for one fee operation that FeeTaskManager routes and FeeTaskWorker waits on.
 * Subclasses decide whether it is queued or run inline (isQueueable) and whether it runs at all
 * (shouldExecute, otherwise onSkipped). They also decide how its FeeResource list is built in
 * loadResources, which getResources calls lazily. A queued task with a callback holds the worker
 * in waitUntilReady until same-package code clears waiting under lock and notifies it. The source
 * predicates classify the code set through setSongSource.
 */
package com.zaltatro.common.musicfees.task;

import com.zaltatro.common.musicfees.FeesCallback;

import java.util.List;

public abstract class FeeTask<T> {

    protected List<FeeResource<T>> resources;
    protected List<FeeResource<T>> cachedResources;
    private FeesCallback feesCallback;
    /**
     * A zero-length array used only as the monitor for waiting.
     */
    private final byte[] lock = new byte[0];

    boolean waiting = true;

    protected int priority = 0;

    protected boolean finished = false;
    boolean started = false;

    protected int songSource = 0;
    protected String source;

    protected FeeTaskInfo taskInfo;

    public void setFeesCallback(FeesCallback feesInterface) {
        feesCallback = feesInterface;
    }

    public FeesCallback getFeesCallback() {
        return feesCallback;
    }

    /**
     * The loop guards against spurious wakeups. An interrupt ends the wait early with waiting
     * still true and re-sets the thread's interrupt flag for the caller.
     */
    void waitUntilReady() {
        synchronized (lock) {
            try {
                while (waiting) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void setTaskInfo(FeeTaskInfo mTaskInfo) {
        taskInfo = mTaskInfo;
    }


    public List<FeeResource<T>> getResources() {
        // A null from loadResources is not cached, so the next call loads again.
        if (this.resources == null) {
            this.resources = loadResources();
        }

        return this.resources;
    }

    public void setResources(List<FeeResource<T>> mFeeResourceDatas) {
        this.resources = mFeeResourceDatas;
    }

    public abstract boolean isQueueable();

    public boolean isAsync() {
        return false;
    }

    public boolean shouldExecute() {
        return true;
    }

    public void onSkipped() {

    }

    public boolean isFavoriteSource() {
        return songSource == 1007 || songSource == 1008
                || songSource == 1009 || songSource == 1010
                || songSource == 1011;
    }

    public boolean isCloudSource() {
        return songSource == 3;
    }

    public boolean isLocalSource() {
        return (songSource == 1001 || songSource == 1003
                || songSource == 1002 || songSource == 1004 || songSource == 1006 || songSource == 1005 || songSource == 4);
    }

    public boolean isUgcUpload() {
        return songSource == 9;
    }

    public boolean isSpecialSource() {
        return songSource == 11;
    }

    public abstract void execute();

    public abstract List<FeeResource<T>> loadResources();

    public void setSongSource(int songSource) {
        this.songSource = songSource;
    }

    public void setSourceName(String source) {
        this.source = source;
    }

}

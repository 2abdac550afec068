/*
 * Represents one download request and moves it between waiting, downloading and stopped, keeping
 * its JobQueue and the FileDownloadTask that transfers the data in step. schedule queues a new job
 * as waiting and asks the DownloadManager to flush the queue. The queue then calls startDownload,
 * which attaches the job to the file; stop, cancel and suspend detach it only if it was
 * downloading. Each state change is announced through reportError(0), which sends a fresh
 * KGDownloadingInfo snapshot to the manager.
 */
package com.zaltatro.common.filemanager.task;

import com.zaltatro.common.filemanager.entity.FileDownloadState;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DownloadJob {
    /**
     * Shared by all instances, and the first id handed out is 1. Ids are therefore unique within
     * the process, and they are all that equals and hashCode compare.
     */
    private static AtomicLong idSequence = new AtomicLong(0);
    /**
     * Also shared by all instances: each nextPriority call returns a number higher than any before
     * it, so the most recently prioritized job sorts first. Normal-priority jobs and stopped jobs
     * hold 0 and sort behind all of them.
     */
    private static AtomicInteger countSequence = new AtomicInteger(0);
    private long jobId;
    private long fileId;
    private int priority;
    private FileDownloadState state;
    private FileHolder holder;
    private FileDownloadTask file;
    private JobQueue queue;
    private DownloadManager manager;

    public DownloadJob(long fileId, boolean isNormalPriority,
                       FileDownloadState state, FileHolder holder,
                       FileDownloadTask file, JobQueue queue,
                       DownloadManager manager) {
        this.jobId = nextJobId();
        this.fileId = fileId;
        // A normal-priority job keeps 0. Any other job draws the next counter value; for example,
        // if the counter stands at 4, the job gets 5.
        this.priority = 0;
        if (!isNormalPriority) {
            this.priority = nextPriority();
        }
        this.state = state;
        this.holder = holder;
        this.file = file;
        this.queue = queue;
        this.manager = manager;
    }

    public long getJobId() {
        return jobId;
    }

    public long getFileId() {
        return fileId;
    }

    public void resetPriority() {
        this.priority = nextPriority();
    }

    public FileDownloadState getState() {
        return state;
    }

    public void setState(FileDownloadState state) {
        this.state = state;
    }

    public FileHolder getHolder() {
        return holder;
    }

    public FileDownloadTask getFile() {
        return file;
    }

    /**
     * Builds a new snapshot on each call from this job's state and the file task's live progress,
     * so file and its file info must be set.
     */
    public KGDownloadingInfo toDownloadingInfo() {
        KGDownloadingInfo mInfo = new KGDownloadingInfo();
        mInfo.setJobId(jobId);
        mInfo.setFileId(fileId);
        mInfo.setState(state);
        mInfo.setSpeedNow(file.getSpeedNow());
        mInfo.setUnhealthy(file.isUnhealthy());
        mInfo.setSpeedAvg(file.getSpeedAvg());
        mInfo.setFileSize(file.getFileInfo().getFileSize());
        mInfo.setCurrentUrl(file.getCurrentUrl());
        mInfo.setDownloadSize(file.getDownloadSize());
        mInfo.setFileHash(file.getFileHash());
        mInfo.setFileKey(file.getFileKey());
        mInfo.setMusicHash(file.getMusicHash());
        mInfo.setFilePath(file.getFileInfo().getTempPath());
        mInfo.setFirstDataReady(file.isFirstDataReady());
        return mInfo;
    }

    public void removeFromQueue() {
        if (queue.containsJob(this)) {
            queue.removeJob(this);
        }
    }

    public void schedule() {
        if (!queue.containsJob(this)) {
            queue.addWaiting(this);
            state = FileDownloadState.FILE_DOWNLOAD_STATE_WAITING;
            reportError(0);
        } else if (queue.isRunning(this)) {
            // noop
        }
        // The flush runs even when the job was already queued, so scheduling an existing job still
        // gives the manager a chance to start waiting work.
        manager.flushQueue(queue);
    }

    public void startNow() {
        queue.startJob(this);
    }

    public boolean startDownload() {
        // Only a job the queue still holds may start, and a non-zero result from addJob counts as
        // success.
        if (queue.containsJob(this)) {
            state = FileDownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING;
            boolean ok = file.addJob(this) != 0;
            reportError(0);
            return ok;
        } else {
            return false;
        }
    }

    public boolean removeAndCancel() {
        if (!queue.containsJob(this)) {
            return false;
        }
        queue.removeJob(this);
        return cancel();
    }

    public boolean pauseAndRequeue() {
        queue.removeJob(this);
        suspend();
        // The fresh priority is higher than that of every waiting job, so the sort in addWaiting
        // puts this job at the head of the waiting list.
        resetPriority();
        queue.addWaiting(this);
        return true;
    }

    public boolean cancel() {
        return stop(107);
    }

    public boolean stop(int errorCode) {
        FileDownloadState stateOld = state;
        state = FileDownloadState.FILE_DOWNLOAD_STATE_STOP;
        priority = 0;
        reportError(0);
        // Only a job that was downloading is attached to the file task, so only then is it removed
        // with the error code. Any other previous state returns true right away.
        if (stateOld == FileDownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
            return file.removeJob(this, errorCode) != 0;
        } else {
            return true;
        }
    }

    public boolean suspend() {
        FileDownloadState stateOld = state;
        state = FileDownloadState.FILE_DOWNLOAD_STATE_WAITING;
        reportError(0);
        boolean suspended = true;
        if (stateOld == FileDownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING) {
            // Detaches with the same code 107 that cancel passes to stop, but the job ends up
            // waiting and keeps its priority.
            int i = 107;
            suspended = file.removeJob(this, i) != 0;
        }
        return suspended;
    }

    public void reportState() {
        manager.notifyProgress(jobId, holder.getHolderType(),
                this.toDownloadingInfo());
    }

    public void reportError(int errorCode) {
        manager.notifyJobError(jobId, holder.getHolderType(),
                this.toDownloadingInfo(), errorCode);
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof DownloadJob) {
            if (this == o) {
                return true;
            }
            DownloadJob j = (DownloadJob) o;
            return this.jobId == j.jobId;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int and adds 629; for example, jobId 5 gives 5 ^ 0 + 629 =
        // 634. It agrees with equals because both depend only on jobId.
        return (int) (this.jobId ^ (this.jobId >>> 32)) + 629;
    }

    private long nextJobId() {
        return idSequence.addAndGet(1);
    }

    private int nextPriority() {
        return countSequence.addAndGet(1);
    }

    static class PriorityComparator implements Comparator<DownloadJob> {
        @Override
        public int compare(DownloadJob o1, DownloadJob o2) {
            return compareJobs(o1, o2);
        }

        public int compareJobs(DownloadJob o1, DownloadJob o2) {
            // Orders jobs by descending priority, so priorities 0, 3 and 5 come out as 5, 3, 0.
            return (o2.priority - o1.priority);
        }
    }
}

/*
 * Holds the download jobs of one holder type in two lists, waiting jobs kept sorted by priority
 * and running jobs, and limits how many run at once. Jobs enter through addWaiting. dispatch moves
 * the head of the waiting list into running and starts it. startJob starts a job at once, pausing
 * the last running job when the queue is full. The listener gets onBusy when a job enters an empty
 * queue and onIdle when the lists are emptied. Both lists are guarded by lock, and Java monitors
 * are reentrant, so code holding it may call other locking methods of the queue, including through
 * DownloadJob.
 */
package com.zaltatro.common.filemanager.task;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class JobQueue
{
    /**
     * By default only one job runs at a time.
     */
    private int maxConcurrence = 1;
    private byte[] lock = new byte[0];
    private ArrayList<DownloadJob> waitingJobs = new ArrayList<DownloadJob>();
    private ArrayList<DownloadJob> runningJobs = new ArrayList<DownloadJob>();
    private QueueListener listener;
    private int holderType;

    // set while downloading is disallowed (offline); the queue then counts as full
    private boolean downloadingDisallowed;

    public JobQueue(int holderType, QueueListener listener) {
        this.holderType = holderType;
        this.listener = listener;
    }

    public int getHolderType() {
        return holderType;
    }

    public void setMaxConcurrence(int maxConcurrence) {
        this.maxConcurrence = maxConcurrence;
    }

    /**
     * Membership is decided by DownloadJob.equals, which compares job ids only, so a different
     * object with the same id counts as contained.
     */
    public boolean containsJob(DownloadJob mJob) {
        synchronized(lock) {
            if (mJob != null) {
                boolean contains = false;
                for (DownloadJob rJob : waitingJobs) {
                    if (rJob.equals(mJob)) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    for (DownloadJob rJob : runningJobs) {
                        if (rJob.equals(mJob)) {
                            contains = true;
                            break;
                        }
                    }
                }
                return contains;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns a new list, running jobs first and then waiting ones, so callers can iterate it
     * without holding the lock.
     */
    public ArrayList<DownloadJob> getAllJobs() {
        synchronized(lock) {
            ArrayList<DownloadJob> nJobs = new ArrayList<DownloadJob>();
            nJobs.addAll(runningJobs);
            nJobs.addAll(waitingJobs);
            return nJobs;
        }
    }

    public ArrayList<DownloadJob> getRunningJobs() {
        synchronized(lock) {
            ArrayList<DownloadJob> nRunningJobs = new ArrayList<DownloadJob>();
            nRunningJobs.addAll(runningJobs);
            return nRunningJobs;
        }
    }

    public boolean isRunning(DownloadJob mJob) {
        synchronized(lock) {
            if (mJob != null) {
                boolean isRunning = false;
                for (DownloadJob rJob : runningJobs) {
                    if (rJob.equals(mJob)) {
                        isRunning = true;
                    }
                }
                return isRunning;
            } else {
                return false;
            }
        }
    }

    public boolean cancelAll() {
        return stopAll(107);
    }

    /**
     * Each job is stopped before the lists are cleared, so downloading jobs are detached from
     * their file task. onIdle fires on every call, even when the queue was already empty.
     */
    public boolean stopAll(int errorCode) {
        synchronized(lock) {
            if (waitingJobs != null) {
                for (DownloadJob mJob : waitingJobs) {
                    mJob.stop(errorCode);
                }
                waitingJobs.clear();
            }
            if (runningJobs != null) {
                for (DownloadJob mJob : runningJobs) {
                    mJob.stop(errorCode);
                }
                runningJobs.clear();
                notifyIdle();
            }
            return true;
        }
    }

    public void sortWaiting() {
        synchronized(lock) {
            Collections.sort(waitingJobs, new DownloadJob.PriorityComparator());
        }
    }

    public void addWaiting(DownloadJob mJob) {
        synchronized(lock) {
            if (mJob != null) {
                // onBusy is sent only when the queue goes from empty to non-empty. The list is
                // re-sorted after each add, so a job with a newly drawn priority moves to the
                // front.
                if (runningJobs.isEmpty() && waitingJobs.isEmpty()) {
                    notifyBusy();
                }
                waitingJobs.add(mJob);
                sortWaiting();
            }
        }
    }

    public void removeJob(DownloadJob mJob) {
        synchronized(lock) {
            if (mJob != null) {
                boolean removed = false;
                DownloadJob rJob;
                for (Iterator<DownloadJob> iterator = waitingJobs.iterator();
                     iterator.hasNext();) {
                    rJob = iterator.next();
                    if (rJob.equals(mJob)) {
                        // Breaking right after the removal is required: the list was changed
                        // outside the iterator, and a further next() would throw
                        // ConcurrentModificationException.
                        waitingJobs.remove(rJob);
                        removed = true;
                        break;
                    }
                }
                if (!removed) {
                    for (Iterator<DownloadJob> iterator = runningJobs.iterator();
                         iterator.hasNext();) {
                        rJob = iterator.next();
                        if (rJob.equals(mJob)) {
                            runningJobs.remove(rJob);
                            removed = true;
                            break;
                        }
                    }
                }
                // onIdle fires only when this call removed a job and left both lists empty.
                if (removed && runningJobs.isEmpty() && waitingJobs.isEmpty()) {
                    notifyIdle();
                }
            }
        }
    }

    /**
     * Takes the head of the sorted waiting list, which has the highest priority, and appends it to
     * the end of the running list. Returns null when nothing is waiting.
     */
    public DownloadJob promoteNext() {
        synchronized(lock) {
            DownloadJob mJob = null;
            if (waitingJobs.size() > 0) {
                mJob = waitingJobs.get(0);
                runningJobs.add(mJob);
                waitingJobs.remove(0);
            }
            return mJob;
        }
    }

    public boolean isFull() {
        synchronized(lock) {
            return downloadingDisallowed || runningJobs.size() >= maxConcurrence;
        }
    }

    public int totalCount() {
        synchronized(lock) {
            return waitingJobs.size() + runningJobs.size();
        }
    }

    public int waitingCount() {
        synchronized(lock) {
            return waitingJobs.size();
        }
    }

    public int runningCount() {
        synchronized(lock) {
            return runningJobs.size();
        }
    }

    /**
     * Starts at most one job per call. The capacity and waiting checks each take the lock
     * separately, and startDownload runs outside it.
     */
    public boolean dispatch() {
        if (!isFull() && waitingCount() != 0) {
            DownloadJob mJob = promoteNext();
            if (mJob != null) {
                mJob.startDownload();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    public boolean startJob(DownloadJob mJob) {
        if (!isRunning(mJob)) {
            synchronized(lock) {
                if (runningJobs.isEmpty() && waitingJobs.isEmpty()) {
                    notifyBusy();
                }
                waitingJobs.remove(mJob);
                // When the queue is full, the job at the end of the running list is removed here,
                // then paused and put back into waiting with a fresh priority.
                if (isFull() && !runningJobs.isEmpty()) {
                    DownloadJob pauseJob =
                            runningJobs.remove(runningJobs.size() - 1);
                    pauseJob.pauseAndRequeue();
                }
                /* 添加到运行中队列头部 */
                runningJobs.add(0, mJob);
                mJob.startDownload();
            }
        }
        return true;
    }

    public void allowDownloading() {
        if (this.downloadingDisallowed) {
            DebugLog.d("filemanager", "allowDownloading offline");
        }
        this.downloadingDisallowed = false;
        // This call starts at most one waiting job.
        dispatch();
    }

    public void disallowDownloading() {
        if (!this.downloadingDisallowed) {
            DebugLog.d("filemanager", "disallowDownloading offline");
        }
        // The flag is set before the loop, so isFull already returns true while the running jobs
        // are moved back.
        this.downloadingDisallowed = true;
        synchronized(lock) {
            if (runningCount() > 0) {
                // Each running job is suspended, given a fresh priority and put back into waiting,
                // where addWaiting re-sorts it. The loop changes only waitingJobs, so iterating
                // runningJobs stays valid until that list is cleared.
                for (DownloadJob mJob : runningJobs) {
                    mJob.suspend();
                    mJob.resetPriority();
                    addWaiting(mJob);
                }
                runningJobs.clear();
                if (waitingJobs.isEmpty()) {
                    notifyIdle();
                }
            }
        }
    }

    private void notifyBusy() {
        if (listener != null) {
            listener.onBusy(holderType);
        }
    }

    private void notifyIdle() {
        if (listener != null) {
            listener.onIdle(holderType);
        }
    }

    interface QueueListener {
        void onBusy(int holderType);
        void onIdle(int holderType);
    }
}

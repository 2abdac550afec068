/*
 * Keeps one DownloadTask2 per file id, keyed by the id as a string, and all map access happens
 * under the map's lock. submit() reuses an existing task for the id and restarts it with the new
 * parameters. cancel() stops and removes one task, and cancelAll() stops every task and empties
 * the map.
 */
package com.zaltatro.common.filemanager.downloadengine.transfer;

import com.zaltatro.common.filemanager.downloadengine.Engine;
import com.zaltatro.common.filemanager.entity.FileTaskParams;

import java.util.HashMap;
import java.util.Iterator;

public class TaskManager {
    private final HashMap<String, DownloadTask2> tasks = new HashMap<>();
    private Engine.Callback callback;

    public TaskManager(Engine.Callback callback){
    	this.callback = callback;
    }

    public boolean submit(FileTaskParams taskParams) {
        DownloadTask2 task;
        String taskId = String.valueOf(taskParams.getFileId());
        synchronized (this.tasks) {
            // A reused task keeps its original temp path, monthly flag and key; only the
            // FileTaskParams passed to start() change.
            if (this.tasks.containsKey(taskId)) {
                task = this.tasks.get(taskId);
            } else {
                task = new DownloadTask2(taskId,taskParams.getTempPath(),taskParams.isMonthlyPay(),this.callback);
                this.tasks.put(taskId, task);
            }
            return task.start(taskParams);
        }
    }

    public void cancel(long taskId) {
        DownloadTask2 task;
        String taskIdStr = String.valueOf(taskId);
        // An id with no task is ignored.
        synchronized (this.tasks) {
            if (this.tasks.containsKey(taskIdStr)) {
                task = this.tasks.get(taskIdStr);
                task.stop();
                this.tasks.remove(taskIdStr);
            }
        }
    }

    public void cancelAll() {
        synchronized (this.tasks) {
            Iterator<DownloadTask2> it = this.tasks.values().iterator();
            while (it.hasNext()) {
                DownloadTask2 mTask = it.next();
                mTask.stop();
            }
            this.tasks.clear();
        }
    }
}

package com.zaltatro.common.filemanager.task;

/**
 * Base for URL fetch tasks. start begins an asynchronous fetch, and callback.onFinish receives
 * the file id when the fetch ends.
 */
public abstract class FileTask {
    protected long fileId;
    protected long fileSize;
    protected long sourceType;
    protected String fileHash;
    protected long bitrate;
    protected Callback callback;

    public long getFileId() {
        return fileId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getSourceType() {
        return sourceType;
    }

    public String getFileHash() {
        return fileHash;
    }

    public abstract boolean start(boolean silent);
    public abstract boolean isUrlValid();
    public abstract String getUrl();
    public abstract String[] getUrls();
    public abstract int getErrorCode();
    public abstract String getTrackerId();
    public abstract String getTrackerKey();

    interface Callback {
        void onFinish(long fileId);
    }
}

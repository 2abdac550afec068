package com.zaltatro.android.app.userfeedback.history.model;

import android.text.TextUtils;

/**
 * A row of the feedback history list. Two rows with the same feedback id, text and time are equal.
 */
public class FeedbackItem {
    public final String content;
    public final String time;
    private int fid;

    public FeedbackItem(String content, String time) {
        this.content = content;
        this.time = time;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FeedbackItem)) {
            return false;
        }
        FeedbackItem other = (FeedbackItem) o;
        return fid == other.fid && TextUtils.equals(content, other.content) && TextUtils.equals(time, other.time);
    }

    @Override
    public int hashCode() {
        return fid * 31 + (content != null ? content.hashCode() : 0);
    }
}

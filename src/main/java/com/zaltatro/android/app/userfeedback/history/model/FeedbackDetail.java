package com.zaltatro.android.app.userfeedback.history.model;

import android.text.TextUtils;

/**
 * A message shown in the feedback conversation: text, time (ms) and whether the service side
 * (custom) wrote it. Messages with the same text, time and side are equal.
 */
public class FeedbackDetail {
    private String content;
    private long time;
    private boolean custom;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FeedbackDetail)) {
            return false;
        }
        FeedbackDetail other = (FeedbackDetail) o;
        return time == other.time && custom == other.custom && TextUtils.equals(content, other.content);
    }

    @Override
    public int hashCode() {
        return (int) time * 31 + (content != null ? content.hashCode() : 0);
    }
}

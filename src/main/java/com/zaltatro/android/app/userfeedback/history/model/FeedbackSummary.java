package com.zaltatro.android.app.userfeedback.history.model;

/**
 * One sent feedback as the history list answers it: id, text and when it was added.
 */
public class FeedbackSummary {
    private int fid;
    private String content;
    private String addTime;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}

package com.zaltatro.android.app.userfeedback.history.model;

/**
 * The answer to a sent reply: status 0 is a failure, else rid is the new reply's id.
 */
public class FeedbackStatus {
    private int status;
    private int rid;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }
}

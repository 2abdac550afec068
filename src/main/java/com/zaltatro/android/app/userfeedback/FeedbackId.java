/*
 * Holds a single feedback id string through a plain getter and setter.
 */
package com.zaltatro.android.app.userfeedback;

public class FeedbackId {
    private String fid;

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFid() {
        return fid;
    }
}

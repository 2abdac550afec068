package com.zaltatro.framework.musichunter;

import com.zaltatro.framework.netmusic.bills.page.BillSongPage;

public class MusicHunterResult {
    private BillSongPage response;
    private boolean identified;
    private boolean flagged;
    private boolean exact;
    private int errorCode;
    private String tag;

    public MusicHunterResult(BillSongPage response, boolean exact) {
        this.identified = true;
        this.flagged = false;
        this.exact = exact;
        this.response = response;
    }

    public BillSongPage getResponse() {
        return this.response;
    }

    public boolean getIdentified() {
        return this.identified;
    }

    public void setIdentified(boolean identified) {
        this.identified = identified;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public String getTag() {
        return this.tag;
    }

    public int getResponseCode() {
        return this.response == null ? 0 : this.response.getTimeOffset();
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}

/*
 * Holds the outcome of one recognition request: the song page returned, whether the match was
 * exact, and an error code the caller sets afterwards. The constructor always marks the result
 * identified and not flagged. The error code starts at 0, so hasException and isTimeout are false
 * until setErrorCode is called.
 */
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

    public BillSongPage getSongPage() {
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

    /**
     * Falls back to 0 when the result was built with a null song page, so callers need not check
     * the page first.
     */
    public int getTimeOffset() {
        return this.response == null ? 0 : this.response.getTimeOffset();
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * 服务器在应答里报了错误码（error_code 非 0）
     */
    public boolean hasException() {
        return this.errorCode != 0;
    }

    public String getExceptionMessage() {
        return "error_code=" + this.errorCode;
    }

    /**
     * 服务器报的是超时（error_code 为 ERROR_TIMEOUT）
     */
    public boolean isTimeout() {
        return this.errorCode == ERROR_TIMEOUT;
    }

    /**
     * isTimeout compares against this value, so a result whose code is 408 counts both as an
     * exception and as a timeout.
     */
    public static final int ERROR_TIMEOUT = 408;
}

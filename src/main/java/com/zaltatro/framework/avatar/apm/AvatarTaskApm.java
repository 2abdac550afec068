/*
 * Holds timing and outcome data for one avatar fetch task, created with the moment the task began.
 * Callers record which of three image kinds (small, full, album) were chosen, the request's start
 * and end times, and one error code per kind. The error setters keep the first positive code they
 * receive. The three label methods tag each kind with this object's hash code, so labels from one
 * instance share a suffix. toString leaves out the three selection flags and the album error code.
 */
package com.zaltatro.framework.avatar.apm;

public class AvatarTaskApm {
    /**
     * Stays 0 until setApmKey is called.
     */
    private int apmKey = 0;
    private long apmBeginTime;
    private long beginRequestTime;
    private long endRequestTime;
    private int fullErrorCode;
    private int smallErrorCode;
    private int albumErrorCode;

    private boolean smallSelected = false;
    private boolean fullSelected = false;
    private boolean albumSelected = false;

    private boolean auto;

    public void setSmallSelected(boolean smallAvatar) {
        smallSelected = smallAvatar;
    }

    public void setFullSelected(boolean fullAvatar) {
        fullSelected = fullAvatar;
    }

    public void setAlbumSelected(boolean albumMode) {
        albumSelected = albumMode;
    }

    public boolean isFullSelected() {
        return fullSelected;
    }

    public boolean isAlbumSelected() {
        return albumSelected;
    }

    private int authorId;//歌手ID

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public long getBeginRequestTime() {
        return beginRequestTime;
    }

    public void setBeginRequestTime(long beginRequestTime) {
        this.beginRequestTime = beginRequestTime;
    }

    public void setEndRequestTime(long endRequestTime) {
        //必须要先设置开始时间
        if (beginRequestTime > 0) {
            this.endRequestTime = endRequestTime;
        }
    }

    public int getFullErrorCode() {
        return fullErrorCode;
    }

    public void setFullErrorCode(int fullErrorCode) {
        // Keeps only the first positive code: setFullErrorCode(5) then setFullErrorCode(7) leaves
        // 5, and a zero or negative argument is ignored.
        if (fullErrorCode > 0 && this.fullErrorCode <= 0) {
            this.fullErrorCode = fullErrorCode;
        }
    }

    public AvatarTaskApm(long apmBeginTime) {
        this.apmBeginTime = apmBeginTime;
    }

    public long getApmBeginTime() {
        return apmBeginTime;
    }

    public int getApmKey() {
        return apmKey;
    }

    public int getSmallErrorCode() {
        return smallErrorCode;
    }

    public void setSmallErrorCode(int smallErrorCode) {
        // Same first-positive-wins rule as the full error code.
        if (smallErrorCode > 0 && this.smallErrorCode <= 0) {
            this.smallErrorCode = smallErrorCode;
        }
    }

    public void setAlbumErrorCode(int albumErrorCode) {
        // Same first-positive-wins rule as the full error code.
        if (albumErrorCode > 0 && this.albumErrorCode <= 0) {
            this.albumErrorCode = albumErrorCode;
        }
    }

    public int getAlbumErrorCode() {
        return albumErrorCode;
    }

    public void setApmKey(int apmKey) {
        this.apmKey = apmKey;
    }

    public String getSmallLabel() {
        // The class does not override hashCode, so this uses Object's hash code: two instances
        // with equal fields normally get different labels.
        return "Small-" + this.hashCode();
    }

    public String getFullLabel() {
        return "Full-" + this.hashCode();
    }

    public String getAlbumLabel() {
        return "Album-" + this.hashCode();
    }

    @Override
    public String toString() {
        return "AvatarTaskApm{" +
                "apmBeginTime=" + apmBeginTime +
                ", apmKey=" + apmKey +
                ", beginRequestTime=" + beginRequestTime +
                ", endRequestTime=" + endRequestTime +
                ", fullErrorCode=" + fullErrorCode +
                ", smallErrorCode=" + smallErrorCode +
                ", isAuto=" + auto +
                ", authorId=" + authorId +
                '}';
    }
}

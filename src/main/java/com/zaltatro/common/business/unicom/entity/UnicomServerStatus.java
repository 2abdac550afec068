/*
 * Records whether the server last reported an error and when, and decides from that whether it may
 * be used again. It is Parcelable: writeToParcel puts the flag as one byte and then the time as a
 * long, and createFromParcel must read them back in that same order.
 */
package com.zaltatro.common.business.unicom.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.utils.DebugLog;

/**
 * 用于判断当前是否可用
 * 
 */
public class UnicomServerStatus implements Parcelable {

    /**
     * 构造函数
     * 
     * @param bError
     *            是否错误
     * @param lastTime
     *            错误最新时间
     */
    public UnicomServerStatus(boolean bError, long lastTime) {
        setServerError(bError);
        setErrorTime(lastTime);
    }

    public UnicomServerStatus() {
        // Leaves errorTime at 0, so if only the error flag is set later, isAvailable still returns
        // true, because far more than five minutes have passed since 0.
        this(false, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // 是否出错
    private boolean serverError = false;

    /**
     * Both constructors run after this initializer and call setErrorTime, so an instance never
     * keeps this current-time value.
     */
    private long errorTime = System.currentTimeMillis();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(serverError ? (byte) 1 : (byte) 0);
        dest.writeLong(errorTime);
    }

    public static final Creator<UnicomServerStatus> CREATOR = new Creator<UnicomServerStatus>() {

        @Override
        public UnicomServerStatus[] newArray(int size) {
            return new UnicomServerStatus[size];
        }

        @Override
        public UnicomServerStatus createFromParcel(Parcel source) {
            UnicomServerStatus serverStatus = new UnicomServerStatus();
            // Mirrors the 1/0 byte written in writeToParcel; any other byte reads as false.
            serverStatus.setServerError(source.readByte() == 1);
            serverStatus.setErrorTime(source.readLong());
            return serverStatus;
        }
    };

    public void setServerError(boolean error) {
        this.serverError = error;
    }

    public void setErrorTime(long time) {
        this.errorTime = time;
    }

    /**
     * 是否可用
     */
    public boolean isAvailable() {
        // 没有错误
        if (this.serverError == false) {
            DebugLog.logDebug("unicom", "unicom server no error.");
            return true;
        }

        // 已经大于错误最大时间
        if (System.currentTimeMillis() - this.errorTime > 5 * 60 * 1000) {
            // Errors older than 300000 ms (5 × 60 × 1000) are ignored: an error set 400000 ms ago
            // gives true, while one set 200000 ms ago falls through to false.
            DebugLog.logDebug("unicom", "the time of unicom server error is more than 5 minutes.");
            return true;
        }
        DebugLog.logDebug("unicom", "unicom server error.");
        return false;
    }
}

/*
 * A process-wide registry of cover download timing records, keyed by id. start creates a record
 * once. markLocal, restart, finish, fail and forbid update an existing record and do nothing for
 * an unknown id. remove hands a record out and drops it from the map. Every method is synchronized
 * on the single instance, so they may be called from any thread. Times come from
 * SystemClock.elapsedRealtime, so finishTime minus startTime is a duration that wall-clock changes
 * cannot distort.
 */
package com.zaltatro.framework.avatar.protocol;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AvatarDownloadApm {

    /**
     * A HashMap is not thread-safe on its own. Every read and write here goes through a
     * synchronized method.
     */
    private Map<String, AvatarApm> apmMap = new HashMap<>();

    private AvatarDownloadApm() {
    }

    public static AvatarDownloadApm getInstance() {
        return SingletonHolder.instance;
    }


    public synchronized void start(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // A repeated start for the same id keeps the first start time. Use restart to reset the
        // timer.
        if (!apmMap.containsKey(id)) {
            AvatarApm data = new AvatarApm();
            data.id = id;
            data.startTime = SystemClock.elapsedRealtime();
            apmMap.put(id, data);
        }
    }

    /**
     * 缓存命中
     */
    public synchronized void markLocal(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        AvatarApm apm = apmMap.get(id);
        if (apm != null) {
            apm.isLocal = true;
            apm.result = true;
            // Sets the same code, 16, that finish sets, but leaves finishTime unchanged.
            apm.code = 16;
        }
    }

    /**
     * 从头计时
     */
    public synchronized void restart(String id) {
        // start never stores a null or empty id, so for such ids this and the other update methods
        // find nothing and do nothing.
        AvatarApm apm = apmMap.get(id);
        if (apm != null) {
            apm.isLocal = false;
            // Only isLocal and startTime change. result, code and finishTime from an earlier
            // finish or fail stay until the next one.
            apm.startTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * 下载成功
     */
    public synchronized void finish(String id) {
        AvatarApm apm = apmMap.get(id);
        if (apm != null) {
            apm.finishTime = SystemClock.elapsedRealtime();
            apm.result = true;
            apm.code = 16;
        }
    }

    /**
     * 下载失败
     */
    public synchronized void fail(String id, int code) {
        AvatarApm apm = apmMap.get(id);
        if (apm != null) {
            apm.finishTime = SystemClock.elapsedRealtime();
            apm.result = false;
            apm.code = code;
        }
    }

    /**
     * 下载限制
     */
    public synchronized void forbid(String id) {
        AvatarApm apm = apmMap.get(id);
        if (apm != null) {
            // Leaves code and the times untouched.
            apm.downloadForbidden = true;
            apm.result = false;
            apm.isLocal = false;
        }
    }

    /**
     * Returns null for an id with no record.
     */
    public synchronized AvatarApm remove(String id) {
        AvatarApm value = apmMap.get(id);
        apmMap.remove(id);
        return value;
    }

    @Override
    public synchronized String toString() {
        String message = "";
        // Order follows HashMap iteration, not the order the downloads started.
        for (AvatarApm apm : apmMap.values()) {
            message += (apm.toString() + "\r\n");
        }
        return message;
    }

    /**
     * A timing record that can cross process boundaries as a Parcelable. writeToParcel and the
     * Parcel constructor must keep the same field order: id, start, finish, result, code, isLocal,
     * downloadForbidden, extra. Booleans travel as the bytes 1 and 0, and any non-zero byte reads
     * back as true. extra is carried in the parcel but not shown by toString.
     */
    public static class AvatarApm implements Parcelable {
        public String id;
        public long startTime;
        public long finishTime;
        public int code;
        public boolean result;
        public boolean isLocal;
        public boolean downloadForbidden;
        public boolean extra;

        @Override
        public String toString() {
            return "AvatarApm{" +
                    "mId='" + id + '\'' +
                    ", mStartTime=" + startTime +
                    ", mFinishTime=" + finishTime +
                    ", mResult=" + result +
                    ", mCode=" + code +
                    ", mIsLocal=" + isLocal +
                    ", mDownloadForbidden=" + downloadForbidden +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeLong(this.startTime);
            dest.writeLong(this.finishTime);
            dest.writeByte(this.result ? (byte) 1 : (byte) 0);
            dest.writeInt(this.code);
            dest.writeByte(this.isLocal ? (byte) 1 : (byte) 0);
            dest.writeByte(this.downloadForbidden ? (byte) 1 : (byte) 0);
            dest.writeByte(this.extra ? (byte) 1 : (byte) 0);
        }

        public AvatarApm() {
        }

        protected AvatarApm(Parcel in) {
            this.id = in.readString();
            this.startTime = in.readLong();
            this.finishTime = in.readLong();
            this.result = in.readByte() != 0;
            this.code = in.readInt();
            this.isLocal = in.readByte() != 0;
            this.downloadForbidden = in.readByte() != 0;
            this.extra = in.readByte() != 0;
        }

        public static final Parcelable.Creator<AvatarApm> CREATOR = new Parcelable.Creator<AvatarApm>() {
            @Override
            public AvatarApm createFromParcel(Parcel source) {
                return new AvatarApm(source);
            }

            @Override
            public AvatarApm[] newArray(int size) {
                return new AvatarApm[size];
            }
        };
    }

    /**
     * The JVM creates the instance when this holder class first initializes, on the first
     * getInstance call, and class initialization makes that creation thread-safe without locking.
     */
    private static class SingletonHolder {
        private static final AvatarDownloadApm instance = new AvatarDownloadApm();
    }

}

/*
 * Keeps per-domain retry counters and carries them between Android components as a Parcelable.
 * Each RetryRecord pairs a domain with a three-slot count array. writeToParcel writes the record
 * count, then each domain followed by its array, and the CREATOR reads them back in that same
 * order into a fresh list.
 */
package com.zaltatro.common.network.retry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RetryConfigInfo implements Parcelable {
    // 重试状态码
    public static final int[] retryCodes = {1, 0, -1, -2};

    public static final Creator<RetryConfigInfo> CREATOR = new Creator() {
        public RetryConfigInfo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        public RetryConfigInfo[] newArray(int size) {
            return createArray(size);
        }

        // Each record's array is preallocated with three slots, so a stored array of any other
        // length makes readIntArray throw.
        public RetryConfigInfo readFromParcel(Parcel source) {
            RetryConfigInfo record = new RetryConfigInfo();
            int size = source.readInt();
            for (int i = 0; i < size; ++i) {
                RetryRecord temp = new RetryRecord(source.readString());
                source.readIntArray(temp.retryCounts);
                record.retryRecords.add(temp);
            }
            return record;
        }

        public RetryConfigInfo[] createArray(int size) {
            return new RetryConfigInfo[size];
        }
    };

    public List<RetryRecord> retryRecords;

    public RetryConfigInfo() {
        retryRecords = new ArrayList<RetryRecord>();
    }

    @Override
	public String toString() {
        String str = "RetryConfigInfo{mRetryRecords=[";
        // The separator is skipped after the last record, so two records print as "[A, B]".
        for (int i = 0; i < retryRecords.size(); ++i) {
            str += (retryRecords.get(i).toString() + (i != retryRecords.size() - 1 ? ", " : ""));
        }
        str += "]}";
        return str;
    }

    public static class RetryRecord {
        public String domain;
        public int[] retryCounts;

        public RetryRecord(String dm) {
            domain = dm;
            // Every new record starts with all three counters at zero.
            retryCounts = new int[3];
            retryCounts[0] = 0;
            retryCounts[1] = 0;
            retryCounts[2] = 0;
        }

        @Override
		public String toString() {
            return "RetryRecord{" +
                    "domain='" + domain + '\'' +
                    ", records=" + Arrays.toString(retryCounts) +
                    '}';
        }
    }

    /**
     * Returns 0 because only strings and int arrays are written, with no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The count must come first because readFromParcel uses it to know how many domain and
        // array pairs follow.
        dest.writeInt(retryRecords.size());
        for (RetryRecord record : retryRecords) {
            dest.writeString(record.domain);
            dest.writeIntArray(record.retryCounts);
        }
    }
}

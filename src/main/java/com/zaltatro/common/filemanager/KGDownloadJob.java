/*
 * Carries a download job's id and file key between components as a Parcelable. writeToParcel and
 * the Parcel constructor must keep the same order, a long then a string, or the fields are read
 * wrongly; CREATOR builds objects through that constructor.
 */
package com.zaltatro.common.filemanager;

import android.os.Parcel;
import android.os.Parcelable;

public class KGDownloadJob implements Parcelable {

    /**
     * Declared with the raw Creator type: newArray returns Object[] through the raw interface, but
     * createJobArray builds a real KGDownloadJob array so the framework's casts succeed.
     */
    public static final Parcelable.Creator<KGDownloadJob> CREATOR = new Parcelable.Creator() {
        @Override
        public Object[] newArray(int size) {
            return createJobArray(size);
        }

        @Override
        public KGDownloadJob createFromParcel(Parcel source) {
            return createJob(source);
        }

        public KGDownloadJob createJob(Parcel source) {
            return new KGDownloadJob(source);
        }

        public KGDownloadJob[] createJobArray(int size) {
            return new KGDownloadJob[size];
        }
    };
    private long jobId;
    private String fileKey;

    public KGDownloadJob(long jobID, String fileKey) {
        this.jobId = jobID;
        this.fileKey = fileKey;
    }

    protected KGDownloadJob(Parcel source) {
        this.jobId = source.readLong();
        this.fileKey = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(jobId);
        dest.writeString(fileKey);
    }

    public long getJobId() {
        return jobId;
    }
}

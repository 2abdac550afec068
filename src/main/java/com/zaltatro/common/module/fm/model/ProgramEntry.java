/*
 * Parcelable program record identified by programId; equality and hashing depend only on that id.
 */
package com.zaltatro.common.module.fm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgramEntry implements Parcelable{

	private long programId;
	private String title = "";
	/**
	 * Not parcelled, so a copy rebuilt by CREATOR starts with 0 here.
	 */
	private int cachedHash;
	private String summary = "";
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order here must match createFromParcel: the id, then the title, then the summary.
		dest.writeLong(this.programId);
		dest.writeString(this.title);
		dest.writeString(this.summary);
	}

	public static final Creator<ProgramEntry> CREATOR = new Creator<ProgramEntry>() {
		public ProgramEntry createFromParcel(Parcel source) {
			ProgramEntry entry = new ProgramEntry();
			entry.programId = source.readLong();
			entry.title = source.readString();
			entry.summary = source.readString();
			return entry;
		}

		public ProgramEntry[] newArray(int size) {
			return new ProgramEntry[size];
		}
	};
	
	@Override
    public boolean equals(Object o) {
        return programId == ((ProgramEntry) o).getProgramId();
    }
	
	@Override
	public int hashCode() {
		// With cachedHash at 0, a programId of 5 gives 0 * 31 + 5 = 5, since Long.hashCode folds
		// the high and low 32 bits together.
		int h = cachedHash;
		if (h == 0) {
			// Mixes programId only when nonzero, the one field equals compares. An id of 0 adds
			// nothing.
			if (programId != 0)
				h = (h * 31) + (Long.valueOf(programId)).hashCode();
		}
		return h;
	}
	
	public long getProgramId() {
		return programId;
	}
}

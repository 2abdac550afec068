/*
 * Adds a list id to a music entry and carries it through a Parcel after the parent's own fields.
 */
package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class KGListMusic extends KGMusic { 
	private long listId;

	/**
	 * The parent constructor must consume its part of the parcel first, so listId is read last,
	 * matching writeToParcel.
	 */
	private KGListMusic(Parcel parcel) {
			super(parcel);
			listId = parcel.readLong();
	}
		public KGListMusic() {
			super();
		}
	
	   public static final Parcelable.Creator<KGListMusic> CREATOR = new Parcelable.Creator<KGListMusic>() {
	        @Override
	        public KGListMusic createFromParcel(Parcel source) {
	            return new KGListMusic(source);
	        }

	        @Override
	        public KGListMusic[] newArray(int size) {
	            return new KGListMusic[size];
	        }
	    };

	   @Override
	    public int describeContents() {
	    	return 0;
	    }
	   
	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	    	 super.writeToParcel(dest, flags); 
	    	 dest.writeLong(listId);
	    }
}

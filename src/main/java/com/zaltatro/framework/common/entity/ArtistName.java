/*
 * Holds an artist's full name and a display name that is stored trimmed, with null or empty input
 * becoming an empty string.
 */
package com.zaltatro.framework.common.entity;

import android.text.TextUtils;

public class ArtistName {
	private String fullName;
	private String displayName;
	
	public ArtistName() {
		super();
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String mDisplayName) {
		if(!TextUtils.isEmpty(mDisplayName)) {
			this.displayName = mDisplayName.trim();
		} else {
		    this.displayName = "";
		}
	}
	
	public String getFullName() {
		return fullName;
	}
	
	public void setFullName(String mFullName) {
		// Stored exactly as given, with no trimming or null handling.
		this.fullName = mFullName;
	}
}

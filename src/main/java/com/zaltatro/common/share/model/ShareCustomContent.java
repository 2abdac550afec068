/*
 * Carries the texts and links of a custom share across Parcel boundaries as five strings.
 * writeToParcel and CREATOR must use the same field order, because the strings are read back by
 * position only, with nothing to name them. Getters and setters are plain field access.
 */
package com.zaltatro.common.share.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareCustomContent implements Parcelable {
	private String title;
	private String content;
	private String picUrl;
	private String linkUrl;
	private String source;

	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.content);
		dest.writeString(this.picUrl);
		dest.writeString(this.linkUrl);
		dest.writeString(this.source);
	}

	public static final Parcelable.Creator<ShareCustomContent> CREATOR = new Parcelable.Creator<ShareCustomContent>() {

		@Override
		public ShareCustomContent createFromParcel(Parcel source) {
			// Reads in exactly the write order; swapping two reads would silently swap those
			// fields.
			ShareCustomContent shareCustomContent = new ShareCustomContent();
			shareCustomContent.setTitle(source.readString());
			shareCustomContent.setContent(source.readString());
			shareCustomContent.setPicUrl(source.readString());
			shareCustomContent.setLinkUrl(source.readString());
			shareCustomContent.setSource(source.readString());

			return shareCustomContent;
		}

		@Override
		public ShareCustomContent[] newArray(int size) {
			return new ShareCustomContent[size];
		}
	};

}

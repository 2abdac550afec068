/*
 * Ringtone data model that can travel through an Android Parcel or through Java serialization. It
 * can be reduced to a SimpleRingtone holding only id, url, extName, name and type.
 */
package com.zaltatro.common.module.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Ringtone implements Parcelable, Serializable{

	private String id; // ringtone ID
	private String name; // name
	private String extName; // extension name
	private String url; // ringtone URL
	private String path; // ringtone Path
	private String author; // Author
	private String title; // title
	private String hash;
	private int type;
	private int bitrate;
	private String album; // Album
	private int size; // Size of file
	
	private boolean selected = false;
	/**
	 * Final and initialised to false, so every ringtone stays unlocked.
	 */
	private final boolean locked = false;
	private boolean visible = false;
	/**
	 * The boxed Boolean flags start as false rather than null, so unboxing them does not throw on
	 * a newly constructed instance.
	 */
	private Boolean local = false;
	private Boolean defaultRingtone = false;
	private Boolean system = false;
	private Boolean online = false;
	private boolean enabled = true;
	
	public Ringtone(){
		
	}
	
	public String getId() {
		return id;
	}
	
	public String getName(){
		return name;
	}
	
	public String getExtName(){
		return extName;
	}
	
	public String getUrl(){
		return url;
	}
	
	/**
	 * Builds a new object on each call, so changing the copy does not touch this ringtone's own
	 * fields.
	 */
	public SimpleRingtone toSimpleRingtone(){
		SimpleRingtone simpleRingtone = new SimpleRingtone();
		simpleRingtone.setId(getId());
		simpleRingtone.setUrl(getUrl());
		simpleRingtone.setExtName(getExtName());
		simpleRingtone.setName(getName());
		simpleRingtone.setType(type);
		return simpleRingtone;
	}
	
	public static final Parcelable.Creator<Ringtone> CREATOR = new Parcelable.Creator<Ringtone>() {
		@Override
		public Ringtone createFromParcel(Parcel source) {
			// Reads fields in exactly the order writeToParcel writes them; reordering either side
			// shifts every later value into the wrong field. Fields not read here keep their
			// constructor defaults.
			Ringtone ringtone = new Ringtone();
			ringtone.id = source.readString();
			ringtone.name = source.readString();
			ringtone.url = source.readString();
			ringtone.path = source.readString();
			ringtone.author = source.readString();
			ringtone.title = source.readString();
			ringtone.hash = source.readString();
			ringtone.bitrate = source.readInt();
			ringtone.album = source.readString();
			ringtone.size = source.readInt();
			return ringtone;
		}

		@Override
		public Ringtone[] newArray(int size) {
			return new Ringtone[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(url);
		dest.writeString(path);
		dest.writeString(author);
		dest.writeString(title);
		dest.writeString(hash);
		dest.writeInt(bitrate);
		dest.writeString(album);
		dest.writeInt(size);
	}
}

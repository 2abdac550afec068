package com.zaltatro.android.common.entity;

/**
 * One play as the play-record table keeps it (_id, audioid, type, position, duration, ext1..ext3,
 * add_date, modified_date). The upload reads the type as the play type, the position as the time
 * played, ext1 as the source channel and ext2 as the way it was played.
 */
public class PlayRecord {
	private int id;
	private long audioId;
	private int type;
	private long position;
	private long duration;
	private String ext1;
	private String ext2;
	private String ext3;
	private long addDate;
	private long modifiedDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getAudioId() {
		return audioId;
	}

	public void setAudioId(long audioId) {
		this.audioId = audioId;
	}

	public int getPlayType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getPlayTime() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getSource() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getPlayPath() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public long getAddDate() {
		return addDate;
	}

	public void setAddDate(long addDate) {
		this.addDate = addDate;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}

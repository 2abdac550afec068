/*
 * Holds the cloud's answer to adding a playlist as plain fields that the caller fills through the
 * setters and later reads back: the list id, the versions, the list type and the creator's data.
 * Some getters return a field under another name, so check which field a getter reads before
 * relying on it.
 */
package com.zaltatro.framework.mymusic.cloudsync;

/**
 * What the cloud answers when a playlist is added to it: the versions of the user's lists and
 * the playlist as the server keeps it.
 */
public class PlaylistInfoResult {

	/**
	 * Kept as a short and widened to int by getCode; 144 fits in a short, so its value is
	 * unchanged.
	 */
	private short cmd;
	private int userId;
	private int lmVersion;
	private int baseLMVersion;
	private int lmCount;
	private int listId;
	private int sort;
	private int type;
	private int source;
	private int listVersion;
	private int createUserId;
	private int createListId;
	private String createUserName;
	private String name;
	private String pic;
	private String tags;
	private String intro;
	private String vipSkinName;

	public PlaylistInfoResult() {
	}

	public void setCmd(short cmd) {
		this.cmd = cmd;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Returns lmVersion, the total version of all the user's lists as set by setLMVersion, not
	 * this playlist's own version.
	 */
	public int getVersion() {
		return lmVersion;
	}

	public void setLMVersion(int lmVersion) {
		this.lmVersion = lmVersion;
	}

	public void setBaseLMVersion(int baseLMVersion) {
		this.baseLMVersion = baseLMVersion;
	}

	public void setLMCount(int lmCount) {
		this.lmCount = lmCount;
	}

	public int getListId() {
		return listId;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getType() {
		return type;
	}

	/**
	 * Reads the same field as getType, so both getters always agree.
	 */
	public int getListType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSource(int source) {
		this.source = source;
	}

	/**
	 * Returns listVersion, which is this playlist's own version as set by setListVersion, despite
	 * the getter's name.
	 */
	public int getCreateVersion() {
		return listVersion;
	}

	public void setListVersion(int listVersion) {
		this.listVersion = listVersion;
	}

	public int getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(int createUserId) {
		this.createUserId = createUserId;
	}

	public int getCreateListId() {
		return createListId;
	}

	public void setCreateListId(int createListId) {
		this.createListId = createListId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getVipSkinName() {
		return vipSkinName;
	}

	/** 144 once the server has taken the playlist, 0 otherwise. */
	public int getCode() {
		return cmd;
	}

}

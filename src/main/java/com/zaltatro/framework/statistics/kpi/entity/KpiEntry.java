package com.zaltatro.framework.statistics.kpi.entity;

/**
 * Plain holder for one KPI statistics entry. Nothing is validated; int fields stay 0 and String
 * fields stay null until set.
 */
public class KpiEntry {
	private int platform;
	private int specialId;
	private int type;
	private int shareType;
	private String name;
	private String hash;
	private int id;
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @return the shareType
	 */
	public int getShareType() {
		return shareType;
	}
	/**
	 * @param shareType the shareType to set
	 */
	public void setShareType(int shareType) {
		this.shareType = shareType;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the hash
	 */
	public String getHash() {
		return hash;
	}
	/**
	 * @param hash the hash to set
	 */
	public void setHash(String hash) {
		this.hash = hash;
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}
}

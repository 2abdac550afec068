/*
 * Plain holder for one update result: its type, message, package and version details, full and
 * patch sizes, text and URL. Every field has a setter, while getters exist only for the type, the
 * sizes, the update text and the URL.
 */
package com.zaltatro.android.setting.update;

public class UpdateInfo {
	/**
	 * 不存在更新
	 * 普通更新(全量升级)
	 * 增量升级(差分升级)
	 * 更新错误
	 * 
	 */
	public enum UpdateType{
		/**
		 * The order is significant because setUpdateType picks a constant by position: 0 NONE, 1
		 * NORMAL, 2 INCREMENTAL, 3 ERROR.
		 */
		NONE,NORMAL,INCREMENTAL,ERROR;
	}
	private UpdateType updateType;
	public UpdateType getUpdateType() {
		return updateType;
	}
	public void setUpdateType(int updateType) {
		// Indexes values() directly, so 2 gives INCREMENTAL, while a negative number or one above
		// 3 throws ArrayIndexOutOfBoundsException.
		this.updateType = UpdateType.values()[updateType];
	}
	
	private String message;
	public void setMessage(String message) {
		this.message = message;
	}
	private String packageName;
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	private String name;
	public void setName(String name) {
		this.name = name;
	}
	private String versionName;
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	private int versionCode;
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	/**
	 * The sizes start at 0, and the text and URL below start as empty strings rather than null.
	 */
	private int fullSize = 0;
	public int getFullSize() {
		return fullSize;
	}
	public void setFullSize(int fullSize) {
		this.fullSize = fullSize;
	}
	private int patchSize = 0;
	public int getPatchSize() {
		return patchSize;
	}
	public void setPatchSize(int patchSize) {
		this.patchSize = patchSize;
	}
	private String updateInfo = "";
	public String getUpdateInfo() {
		return updateInfo;
	}
	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
	private String url = "";
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	
}

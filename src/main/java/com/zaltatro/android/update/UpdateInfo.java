/*
 * Mutable holder for the result of one update check and for the cached update offer.
 * UpdateRequester fills it from the server reply, and UpdateManager saves a subset of its fields
 * as JSON and reads them back; status, error, errCode, partner, force, gray, silence and success
 * are outside that subset and do not survive the cache.
 */
package com.zaltatro.android.update;

public class UpdateInfo {

	/**
	 * Codes kept in status: failure 0, ok 1, no data 2; a fresh instance has status 0, so it reads
	 * as failure until parsing sets it.
	 */
	public static int RESULT_FAILURE = 0;
	public static int RESULT_OK = 1;

	public static int RESULT_NO_DATA = 2;
	
	private int status;
	private int errCode;
	/**
	 * These strings start empty rather than null, while title below starts null.
	 */
	private String error = "";
	private String version = "";
	private String content = "";
	private String url = "";
	private String partner = "";
	/**
	 * Parsing sets this true whenever the reply had a readable status, including failure replies,
	 * and false after a parse exception.
	 */
	private boolean success = false;
	private boolean gray;
	private int force;

	private int interval;

	private boolean silence;
	private int alertMode;
	private String title;

	private boolean downLoaded;

	public boolean closeDialog;
	
	/**
	 * Only stored in and restored from the JSON cache; the server reply parsing never sets it.
	 */
	private long cacheTime;

	private boolean update;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setErrCode(int errcode) {
		this.errCode = errcode;
	}

	public void setError(String error) {
		this.error = error;
	}

	public int getForce() {
		return force;
	}

	public void setForce(int isforce) {
		this.force = isforce;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean isSuccess) {
		this.success = isSuccess;
	}

	public boolean getGray() {
		return gray;
	}

	public void setGray(boolean isgray) {
		this.gray = isgray;
	}

	public int getInterval() {
		return this.interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public boolean getSilence() {
		return this.silence;
	}

	public void setSilence(boolean silence) {
		this.silence = silence;
	}

	public int getAlertMode() {
		return this.alertMode;
	}

	public void setAlertMode(int alertMode) {
		this.alertMode = alertMode;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean getDownLoaded() {
		return downLoaded;
	}

	public void setDownLoaded(boolean downLoaded) {
		this.downLoaded = downLoaded;
	}

	public boolean getCloseDialog() {
		return closeDialog;
	}

	public void setCloseDialog(boolean isCloseDialog) {
		this.closeDialog = isCloseDialog;
	}

	public long getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}

	public boolean getUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}
}

/*
 * Holds a song's resolved download address with its hash, extension, size, bit rate, quality,
 * error details and spare URLs. quality starts as SongQuality.QUALITY_NONE's value and has no
 * setter here, so only subclasses can change it. The fields are protected so that subclasses can
 * assign them directly, as the Parcel reader in CommNetSongUrlInfo does.
 */
package com.zaltatro.common.filemanager.protocol;

import android.text.TextUtils;

import com.zaltatro.common.entity.SongQuality;

import java.util.List;

public abstract class BaseSongUrlInfo {
	protected String hash;
	protected String extName;
	protected String url;
	protected int fileSize;
	protected int bitRate;
	protected int quality;
	protected String sourceHost;
	protected String sourcePath;
	protected int errorType;
	protected String requestUrl;
	protected String errorJson;
	protected List<String> spareUrls;

	public BaseSongUrlInfo() {
		quality = SongQuality.QUALITY_NONE.getValue();
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getExtName() {
		return extName;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	// Falls back to a default bit rate based on the file extension when none is known.
	public int getBitRate() {
		// The fallback only applies when isAvailable holds, which also guarantees url is non-null.
		// The chosen default is stored in the field, so later calls keep it even if url changes.
		// Example: a URL ending ".m4a" gets 36000, and any other URL gets 192000.
		if ((bitRate <= 0) && (isAvailable())) {
			if (url.endsWith(".m4a")) {
				bitRate = 36000;
			} else {
				bitRate = 192000;
			}
		}
		return bitRate;
	}

	public void setBitRate(int bitRate) {
		this.bitRate = bitRate;
	}

	public int getQuality() {
		return quality;
	}

	public boolean isAvailable() {
		// Requires both a non-empty URL and a positive size. fileSize is an int, so sizes are
		// limited to the int range.
		return (!TextUtils.isEmpty(url)) && (fileSize > 0);
	}

	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public void setErrorJson(String errorJson) {
		this.errorJson = errorJson;
	}

	public List<String> getSpareUrls() {
		return spareUrls;
	}

	public void setSpareUrls(List<String> spareUrls) {
		this.spareUrls = spareUrls;
	}
}

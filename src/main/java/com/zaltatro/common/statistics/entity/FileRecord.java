/*
 * Plain mutable record of per-file statistics, read and written only through getters and setters.
 * It does no validation; two of its string getters normalize unset values.
 */
package com.zaltatro.common.statistics.entity;

import android.text.TextUtils;

public class FileRecord
{
  private String hash;
  private String sourceHash;
  private String fileName;
  private int bitrate;
  private int quality;
  private String source;
  /**
   * Starts at -1 while every other numeric field starts at 0, so an unset error code can be told
   * apart from code 0.
   */
  private int errorCode = -1;
  private int state;
  private String fileType;
  private long finishTime;
  private long fileSize;

  public String getFileName() {
    return this.fileName;
  }

  public void setFileName(String mName) {
    this.fileName = mName;
  }

  public int getBitrate() {
    return this.bitrate;
  }

  public void setBitrate(int mBitrate) {
    this.bitrate = mBitrate;
  }

  public int getQuality()
  {
    return this.quality;
  }

  public void setQuality(int quality)
  {
    this.quality = quality;
  }

  public String getSource()
  {
    // Null and empty are both replaced by "", and the replacement is stored, so this returns null
    // only if never called; getFileType does the same.
    if (TextUtils.isEmpty(this.source)) {
      this.source = "";
    }
    return this.source;
  }

  public void setSource(String source)
  {
    this.source = source;
  }

  public int getErrorCode()
  {
    return this.errorCode;
  }

  public void setErrorCode(int errorCode)
  {
    this.errorCode = errorCode;
  }

  public int getState()
  {
    return this.state;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  public String getFileType()
  {
    if (TextUtils.isEmpty(this.fileType)) {
      this.fileType = "";
    }
    return this.fileType;
  }

  public void setFileType(String fileType)
  {
    this.fileType = fileType;
  }

  public long getFinishTime()
  {
    return this.finishTime;
  }

  public void setFinishTime(long mFinishTime)
  {
    this.finishTime = mFinishTime;
  }

  public long getFileSize() {
    return fileSize;
  }

  public void setFileSize(long filesize) {
    fileSize = filesize;
  }

  public String getHash() {
    return hash;
  }

  public void setHash(String hash) {
    this.hash = hash;
  }

	public String getSourceHash() {
		return sourceHash;
	}

	public void setSourceHash(String sourceHash) {
		this.sourceHash = sourceHash;
	}
  
}

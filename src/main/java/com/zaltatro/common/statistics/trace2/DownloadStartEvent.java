/*
 * Builds the trace event sent when an audio download starts. buildDownloadRecord fills a
 * FileRecord from a KGFile and the download type, using the same name, hash and quality rules as
 * the download result event but with no error code, finish time or source hash.
 * assembleKeyValueList then writes those fields after the base item pairs, or writes nothing at
 * all if the record is null.
 */
package com.zaltatro.common.statistics.trace2;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.statistics.entity.FileRecord;
import com.zaltatro.common.statistics.trace.TraceSource;

/**
 * 音频下载：下载开始
 */
public class DownloadStartEvent extends ItemTraceEvent {
	
	private FileRecord downloadRecord;
	
	public DownloadStartEvent(Context context, FileRecord downloadRecord) {
		super(context, TraceSource.DOWNLOAD_START);
		this.downloadRecord = downloadRecord;
	}

	@Override
	protected void assembleKeyValueList() {
		if (this.downloadRecord != null){
			super.assembleKeyValueList();
			mKeyValueList.putInt("isc", downloadRecord.getState());
			mKeyValueList.put("fo", downloadRecord.getSource());
			mKeyValueList.put("sty", downloadRecord.getFileType());
			mKeyValueList.putInt("svar1", downloadRecord.getQuality());
			
			mKeyValueList.putLong("ss", downloadRecord.getFileSize());
			mKeyValueList.put("sn", downloadRecord.getFileName());
			mKeyValueList.putInt("sbr", downloadRecord.getBitrate());
			mKeyValueList.put("sh", downloadRecord.getHash());
			mKeyValueList.put("ivar1", UserSettings.getVipType()+"");
		}
	}
	
	/**
	 * 根据下载的文件对象创建下载对象
	 */
	public static FileRecord buildDownloadRecord(KGFile file,int download){
		FileRecord downloadRecord = new FileRecord();
		// A null file gives zero bitrate and size, an empty name and the 未知来源 source; otherwise
		// the name is the file name, a dot and the extension.
		downloadRecord.setBitrate(file == null ? 0 : file.getBitrate());
		downloadRecord.setFileSize(file == null ? 0L : file.getFileSize());
		downloadRecord.setFileName(file == null ? "" : file.getFileName() + "."+ file.getExtName());
		downloadRecord.setSource(file != null ? file.getSource() : "未知来源");
		downloadRecord.setQuality(getQualityCode(file));
		downloadRecord.setState(download);
		String hash = "";
		// The hash is the key's text before the first "-", so key "abc-128" gives "abc"; an empty
		// result is stored as "nohash".
		if(file != null &&file.getKey() != null){
			String key = file.getKey();
			String[] kArray = key.split("-");
			if(kArray != null && key.length() > 0){
				hash = key.split("-")[0];
			}
		}
		if(TextUtils.isEmpty(hash)){
			downloadRecord.setHash("nohash");
		}else{
			downloadRecord.setHash(hash);
		}
		downloadRecord.setFileType("音频");
		return downloadRecord;
	}

	/**
	 * 将音质转化成统计中的音质，不属于统计中的返回0
	 */
	private static int getQualityCode(KGFile file) {
		int result = 0;
		int fileQuality = file != null ? file.getQuality() : -1;
		// Returns 1 to 4 for low, high, highest and super quality and 0 for any other value; a
		// null file is compared as -1.
		if(fileQuality == SongQuality.QUALITY_LOW.getValue()){
			result = 1;
		}else if(fileQuality == SongQuality.QUALITY_HIGH.getValue()){
			result = 2;
		}else if(fileQuality == SongQuality.QUALITY_HIGHEST.getValue()){
			result = 3;
		}else if(fileQuality == SongQuality.QUALITY_SUPER.getValue()){
			result = 4;
		}
		return result;
	}

}

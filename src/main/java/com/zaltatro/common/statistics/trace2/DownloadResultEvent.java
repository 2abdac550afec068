/*
 * Builds the trace event sent when an audio download ends. The static buildDownloadRecord turns a
 * KGFile, error code, download type and finish time into a FileRecord, remapping some codes and
 * fetching a source hash by reflection. The constructor keeps that record, and
 * assembleKeyValueList copies its fields after the base item pairs. When the record is null it
 * adds nothing at all.
 */
package com.zaltatro.common.statistics.trace2;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.statistics.entity.FileRecord;
import com.zaltatro.common.statistics.trace.TraceSource;
import com.zaltatro.common.utils.DebugLog;

import java.lang.reflect.Method;

/**
 * 音频下载：下载结果
 */
public class DownloadResultEvent extends ItemTraceEvent {
	
	private FileRecord downloadRecord;
	
	public DownloadResultEvent(Context context, FileRecord downloadRecord) {
		super(context, TraceSource.DOWNLOAD_RESULT);
		this.downloadRecord = downloadRecord;
	}

	@Override
	protected void assembleKeyValueList() {
		if (this.downloadRecord != null){
			super.assembleKeyValueList();

			// -1 means success, sent as 成功 with ehc "0"; any other code is sent as 失败 with the
			// code itself, e.g. 16 gives ehc "16".
			if(downloadRecord.getErrorCode() == -1){
				mKeyValueList.put("fs", "成功");
				mKeyValueList.put("ehc", "0");
			}else{
				mKeyValueList.put("fs", "失败");
				mKeyValueList.put("ehc", downloadRecord.getErrorCode() + "");
			}
				
			
			
			mKeyValueList.putInt("isc", downloadRecord.getState());
			mKeyValueList.put("fo", downloadRecord.getSource());
			mKeyValueList.put("sty", downloadRecord.getFileType());
			mKeyValueList.putInt("svar1", downloadRecord.getQuality());
			
			
			
			mKeyValueList.putLong("ss", downloadRecord.getFileSize());
			mKeyValueList.putLong("at", downloadRecord.getFinishTime());
			mKeyValueList.put("sn", downloadRecord.getFileName());
			mKeyValueList.putInt("sbr", downloadRecord.getBitrate());
			mKeyValueList.put("sh", downloadRecord.getHash());
			mKeyValueList.put("ivar1", UserSettings.getVipType()+"");
			if(!TextUtils.isEmpty(downloadRecord.getSourceHash())){
				// cus is written only for a non-empty source hash and only when the item id equals
				// DOWNLOAD_RESULT's id.
				if(TraceSource.DOWNLOAD_RESULT.getId() == mItem.getId())
					mKeyValueList.put("cus", downloadRecord.getSourceHash());
			}
		}
	}
	
	/**
	 * 根据下载的文件对象创建下载对象
	 */
	public static FileRecord buildDownloadRecord(KGFile file, int errorCode, int downloadType,long time){
		FileRecord downloadRecord = new FileRecord();
		downloadRecord.setFileType("音频");
		downloadRecord.setState(downloadType);
		downloadRecord.setErrorCode(errorCode);
		downloadRecord.setBitrate(file == null ? 0 : file.getBitrate());
		downloadRecord.setFileSize(file == null ? 0L : file.getFileSize());
		downloadRecord.setFileName(file == null ? "" : file.getFileName()+ "." + file.getExtName());
		downloadRecord.setSource(file != null ? file.getSource() : "未知来源");
		
		downloadRecord.setQuality(getQualityCode(file));
		String hash = "";
		if(file != null &&file.getKey() != null){
			String key = file.getKey();
			// The hash is the key's text before the first "-", e.g. "abc-320" gives "abc"; a null
			// key or a key starting with "-" leaves it empty, which is stored as "nohash".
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
		downloadRecord.setFinishTime(time);
		// Overrides the code set above: 2 and 6 become 16, 5 becomes 17, 103 becomes 6, and all
		// other codes stay as given.
		switch (errorCode){
			
			case 1:
				downloadRecord.setErrorCode(1);
				break;
			case 2:
				downloadRecord.setErrorCode(16);
				break;
			case 5:
				downloadRecord.setErrorCode(17);
				break;
			case 6:
				downloadRecord.setErrorCode(16);
				break;
			case 103:
				downloadRecord.setErrorCode(6);
				break;
			case 3:
			case 4:
			case 7:
			case 8:
			default:
				downloadRecord.setErrorCode(errorCode);
				break;
		}
		
		try {
			// getSourceHashByKey is looked up by class name and invoked statically with the file
			// key; any exception is only logged, and the record then gets no source hash from this
			// step.
			Class<?> clazz = Class.forName("com.zaltatro.framework.database.DownloadTaskDao");
			Method method = clazz.getMethod("getSourceHashByKey", String.class);
			String custom = (String) method.invoke(null,file.getKey());
			file.setSourceHash(custom);
			downloadRecord.setSourceHash(file != null ? file.getSourceHash() : "");
		}catch (Exception e){
			DebugLog.logError("qxr-cus", e.toString());
		}
		
		return downloadRecord;
	}

	/**
	 * 将音质转化成统计中的音质，不属于统计中的返回0
	 */
	private static int getQualityCode(KGFile file) {
		int result = 0;
		// Low, high, highest and super quality map to 1 to 4 and anything else to 0; a null file
		// is compared as -1.
		int fileQuality = file != null ? file.getQuality() : -1;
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

/*
 * Turns download lifecycle callbacks into statistics uploads. Each callback ORs the holder codes
 * into one bit mask, derives download, audio, cache and MV flags from it, and then queues tasks
 * through StatisticsSender or CommonServiceUtil. Download-holder files also get a per-file-key
 * record, kept through reflective calls on a database DAO. onDownloadStart inserts that record,
 * finish and error look it up, report it with its stored source and delete it, and key clearing
 * deletes it, each on a new thread. Free-or-paid status, also read reflectively, sets the Info
 * value of count events, and lossless quality is rerouted to a separate event type.
 */
package com.zaltatro.common.downloadstats.reporter;

import android.content.Context;

import com.zaltatro.common.downloadstats.DownloadStatsListener;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.filemanager.downloadengine.StatInfo;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadStatistics;
import com.zaltatro.common.filemanager.downloadengine.entity.P2PStatistics;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.realtime.AbstractStatRequest;
import com.zaltatro.common.statistics.entity.NetworkRecord;
import com.zaltatro.common.statistics.task.CacheCountTask;
import com.zaltatro.common.statistics.task.DownMusicTask;
import com.zaltatro.common.statistics.task.DownSpeedTask;
import com.zaltatro.common.statistics.task.NonP2PDownSpeedTask;
import com.zaltatro.common.statistics.task.P2PStatTask;
import com.zaltatro.common.statistics.trace2.DownloadResultEvent;
import com.zaltatro.common.statistics.trace2.DownloadStartEvent;
import com.zaltatro.common.utils.DebugLog;

import java.lang.reflect.Method;

public class DownloadStatsReporter implements DownloadStatsListener{

	/**
	 * Passed to every task and event this reporter builds, and held for the reporter's lifetime.
	 */
	Context context;
	
	public DownloadStatsReporter(Context context) {
		this.context = context;
	}

	/**
	 * Reports a failed download: count and result events for download holders, an error event for
	 * cache holders, and a failed-P2P report for audio or MV holders. The listed error codes are
	 * excluded from all of these except the cache event.
	 */
	@Override
	public void onDownloadError(KGFile file, String fileKey, int quality,
			int[] statHolders, int type, DownloadStatistics statis) {
		// Audio covers the download, listen and offline codes together, so a download holder also
		// counts as audio.
		int downloadHolderTypes = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode();
		int allHolderTypes = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode()
							| FileHolderType.FILE_HOLDER_TYPE_LISTEN.getCode()
							| FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode();
		int cacheHolderTypes = FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode();
		int mvHolderTypes = FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getCode() | FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getCode();
		
		// Combines every holder code into one mask; a null or empty array leaves it 0, so no
		// branch below fires. For example, holders with the download code and the MV play code set
		// both downloadHasType and videoHasType.
		int holderTypeCode = 0;
		if(statHolders != null && statHolders.length > 0){
			for(int holder : statHolders){
				holderTypeCode |= holder;
			}
		}
		
		boolean downloadHasType = (downloadHolderTypes & holderTypeCode) > 0;
		boolean audioHasType = (allHolderTypes & holderTypeCode) > 0;
		boolean videoHasType = (mvHolderTypes & holderTypeCode) > 0;
		// True for any MV-holder file whose media type is not 8; a null file makes it false.
		boolean isMVAd = (videoHasType && file != null && file.getMediaType() != 8); //广告视频分类
		
		// Only audio holders shift the quality, so quality 2 becomes 3 for an audio file but stays
		// 2 for an MV-only file; the unshifted quality still goes to the count events.
		int qualityType = quality;
		if(audioHasType){
			qualityType = quality+1; //方便IOS统计
		}
		
		// The codes below suppress the download and P2P reports; any other code, including 0 or
		// negative ones, is sent.
		boolean isSendError = true;
		switch (type) {
		case 7:
		case 17:
		case 104:
		case 105:
		case 109:
		case 115: //这些错误码不统计
			isSendError = false;
			break;
		}
		
		if(downloadHasType){
			// Download error reporting also needs the check-IP flag (getCheckIpFlag) to be 1;
			// otherwise nothing download-related is sent and the stored record stays.
			if(isSendError && CommonServiceUtil.getCheckIpFlag() == 1){
				// Defaults to free when the file is null; otherwise the music DAO decides, and
				// that lookup itself falls back to free on any failure.
				boolean isFree = true;
				if(file != null){
					isFree = queryIsFree(file.getFileHash());
				}
				//18:下载次数
				reportErrorEvent(18, type, quality, isFree);
				
				//上报下载结果
				CommonServiceUtil.sendStatisticsTask(new DownloadResultEvent(context, 
						DownloadResultEvent.buildDownloadRecord(file, type, 1, statis == null ? 0L : statis.getElapsedTime())),	context);
				// Runs after the immediate result event above and may send one more, this time
				// with the source stored for the file key.
				removeDownloadRecordAndReport(fileKey, file, statis, type);
			}
		}
		else if((cacheHolderTypes & holderTypeCode) > 0){
			// Reached only without a download holder, and sent without checking the excluded error
			// codes or the check-IP flag.
			boolean isFree = true;
			if(file != null){
				isFree = queryIsFree(file.getFileHash());
			}
			reportErrorEvent(47, type, quality, isFree);
		}
		
		if((audioHasType || videoHasType) && isSendError){ //点播或MV才发送此项统计
			// Needs statistics in P2P mode; missing or non-P2P statistics send nothing here, even
			// for audio.
			if(statis != null && statis.getMode() == StatInfo.DOWNLOAD_MODE_P2P){
				P2PStatistics p2pStatistics = statis.getP2PStatistics();
				long fileSize = statis.getFileSize();
				String isNetChange = statis.getNetworkChange();
				reportP2P(false, p2pStatistics, fileSize, qualityType, isNetChange, videoHasType, isMVAd);
			}
		}
	}

	/**
	 * Reports a completed download, using the same mask derivation as the error path to choose
	 * count tasks, result events, speed events and flow reports. Unlike the error path, no
	 * error-code or check-IP gate applies.
	 */
	@Override
	public void onDownloadFinished(KGFile file,	String fileKey, int quality, int[] statHolders,	DownloadStatistics statis) {
		int allHolderTypes = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode()
				| FileHolderType.FILE_HOLDER_TYPE_LISTEN.getCode()
				| FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode();
		int downloadHolderTypes = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode();
		int cacheHolderTypes = FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode();
		int listenHolderTypes = FileHolderType.FILE_HOLDER_TYPE_LISTEN.getCode();
		int mvHolderTypes = FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getCode() | FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getCode();
		
		// Null or empty holders give mask 0, so nothing at all is reported.
		int holderTypeCode = 0;
		if(statHolders != null && statHolders.length > 0){
			for(int holder : statHolders){
				holderTypeCode |= holder;
			}
		}
		
		boolean downloadHasType = (downloadHolderTypes & holderTypeCode) > 0;
		boolean audioHasType = (allHolderTypes & holderTypeCode) > 0;
		boolean videoHasType = (mvHolderTypes & holderTypeCode) > 0;
		boolean isMVAd = (videoHasType && file != null && file.getMediaType() != 8); //广告视频分类
		
		int qualityType = quality;
		if(audioHasType){
			qualityType = quality+1; //方便IOS统计
		}
		
		if(downloadHasType){
			// The arguments 1, 0 mark a completion; 0, 1 is sent when a file is first added to
			// downloads.
			StatisticsSender.sendAsync(new DownMusicTask(context, 1, 0));
			
			//上报下载结果，成功时错误码传-1
			CommonServiceUtil.sendStatisticsTask(new DownloadResultEvent(context, 
					DownloadResultEvent.buildDownloadRecord(file, -1, 
						1, statis == null ? 0L : statis.getElapsedTime())),	context);
			// Looks up and deletes the stored record on a background thread, reporting it with its
			// source first.
			removeDownloadRecordAndReport(fileKey, file, statis, -1);
		}
		else if((cacheHolderTypes & holderTypeCode) > 0){
			// The cache event carries no speed and no domain states; a lossless-quality file goes
			// to event 40 instead of 47.
			StatisticsSender.sendAsync(new CacheCountTask(context, 1, 0, 0, 0));
			
			boolean isFree = true;
			if(file != null){
				isFree = queryIsFree(file.getFileHash());
			}
			reportSpeedEvent(47, 0, quality, "", 0, isFree);
		}
		
		if(audioHasType || videoHasType){
			P2PStatistics p2p = null;
			int speed = 0;
			String domainStates = "";
			long fileSize = 0;
			// Without statistics the speed stays 0, the domain states stay empty and the size
			// stays 0. In that case neither the flow report nor any P2P or non-P2P speed task is
			// sent.
			if(statis != null){
				p2p = statis.getP2PStatistics();
				speed = (int)statis.getSpeed();
				domainStates = statis.getDomainStates();
				fileSize = statis.getFileSize();
				
				// The speed is divided by 1000 with integer truncation before rounding, so
				// 2,345,678 gives 2345, while the count event below gets the raw value cast to
				// int.
				int kbps = Math.round(statis.getSpeed() / 1000L);
				
				reportFlowStat(kbps, qualityType, fileSize, videoHasType, isMVAd);
			}
			
			if(!videoHasType){ //MV下载不统计
				//18:下载次数
				int condition = 1;
				// Precedence is download (1), then cache (3), then listen (2); audio is set on
				// this path, so one of the three matches.
				if(downloadHasType){
					condition = 1;
				}
				else if((cacheHolderTypes & holderTypeCode) > 0){
					condition = 3;
				}
				else if((listenHolderTypes & holderTypeCode) > 0){
					condition = 2;
				}
				
				boolean isFree = true;
				if(file != null){
					isFree = queryIsFree(file.getFileHash());
				}
				reportSpeedEvent(18, speed, quality, domainStates, condition, isFree);
			}
			
			//流水上报
			if(p2p != null){
				// A P2P statistics object yields a P2P success report; otherwise non-null
				// statistics yield the non-P2P speed task, with the same speed divided by 1000 as
				// the flow report.
				reportP2P(true, p2p, fileSize, qualityType, statis != null ? statis.getNetworkChange() : "", videoHasType, isMVAd);
			}
			else if(statis != null){
				StatisticsSender.sendAsync(new NonP2PDownSpeedTask(context, Math.round(statis.getSpeed() / 1000L), qualityType, fileSize, videoHasType, isMVAd));
			}
		}
	}
	
	/**
	 * Packs the P2P metrics together with the caller's size, quality and flags into one task; a
	 * null metrics object is replaced by a fresh one, so the task gets that object's default
	 * values.
	 */
	private void reportP2P(boolean isSuc, P2PStatistics p2p, 
			long fileSize, int qualityType, 
			String netChange, 
			boolean isMV, 
			boolean isMVad){
		if(p2p == null){
			p2p = new P2PStatistics();
		}

		P2PStatTask task = new P2PStatTask(this.context, 
					p2p.getAvgP2P(), 
					p2p.getAvgP2S(), 
					p2p.getAvgSrc(), 
					p2p.getPerValidSrc(), 
					p2p.getPerP2PDown(), 
					p2p.getPerDuplicate(), 
					p2p.getSeaFileCount(), 
					p2p.getSeaFileTimeoutCount(), 
					p2p.getSeaFileRTTCount(), 
					fileSize, 
					qualityType, 
					netChange,
					p2p.getDownType(), 
					p2p.getNetType(), 
					p2p.getQuality(), 
					p2p.getNetChange(), 
					p2p.getPureP2P(), 
					p2p.getExSrcNum(), 
					isMV, 
					isMVad, 
					p2p.getCheckSumRTTCount(), 
					p2p.getCheckSumRTTTime(), 
					p2p.getPureP2PFlag(),
					p2p.getSeaFileRTTTime(),
					p2p.getIsMVFlag(),
					isSuc);
		StatisticsSender.sendAsync(task);
	}

	/**
	 * Reports a holder being added; the download code takes precedence over the offline code when
	 * both are in the new mask, and the holder array is not read.
	 */
	@Override
	public void onHolderTypeChanged(KGFile file, int[] statHolders,	int holderType) {
		int downloadHolderTypes = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode();
		int cacheHolderTypes = FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode();
		
		if((downloadHolderTypes & holderType) > 0){ //加入到下载
			// Sends a start event and an immediate result event with error code -1, both built
			// with 2 where the start and finish paths pass 1.
			StatisticsSender.sendAsync(new DownMusicTask(context, 0, 1));
			
			CommonServiceUtil.sendStatisticsTask(new DownloadStartEvent(context, 
					DownloadStartEvent.buildDownloadRecord(file, 2)), context);
			CommonServiceUtil.sendStatisticsTask(new DownloadResultEvent(context, 
					DownloadResultEvent.buildDownloadRecord(file, -1, 
							2, 0L)), context);
		}
		else if((cacheHolderTypes & holderType) > 0){ //加入到缓存
			StatisticsSender.sendAsync(new CacheCountTask(context, 0, 1, 0, 0));
		}
	}

	/**
	 * An offline holder reports how many keys remain in the last array (0 when null). A download
	 * holder deletes each removed key's record on its own thread, without a result event.
	 */
	@Override
	public void onFileKeysCleared(int holderType, String[] removeFileKeys, String[] lastFileKeys) {
		int cacheHolderTypes = FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode();
		int downloadHolderTypes = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode();
		
		if((cacheHolderTypes & holderType) > 0){
			int lastFilekeyNum = 0;
			if(lastFileKeys != null){
				lastFilekeyNum = lastFileKeys.length;
			}
			StatisticsSender.sendAsync(new CacheCountTask(context, 0, 0, lastFilekeyNum, 0));
		}
		else if((downloadHolderTypes & holderType) > 0){
			//删除这些文件的下载记录
			for(int i = 0; i < removeFileKeys.length; i++){
				removeDownloadRecord(removeFileKeys[i]);
			}
		}
	}

	@Override
	public void onDownloadStart(String filekey, KGFile file, final int quality,
			int[] statHolders) {
		int downloadHolderTypes = FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode();
		// Same OR mask as the other callbacks; only a download holder saves a record, and an empty
		// mask does nothing.
		int holderTypeCode = 0;
		if(statHolders != null && statHolders.length > 0){
			for(int holder : statHolders){
				holderTypeCode |= holder;
			}
		}
		boolean downloadHasType = (downloadHolderTypes & holderTypeCode) > 0;
		
		if(downloadHasType){
			//保存下载文件记录
			saveDownloadRecord(file, filekey, 1);
		}
	}
	
	/**
	 * Builds a count or speed record. The file-size field carries the error type, the condition
	 * and Info are set only for event 18, and domain states are set for every type.
	 */
	private void reportStatEvent(int eventType, int state, int para, 
			int errorType, String domainStates, int condition, boolean isFree){
		NetworkRecord data = new NetworkRecord();
		data.setPara(para); //下载速度
		data.setState(state); //状态，0为错误，1为下载
		data.setFileSize(errorType); //错误类型
		data.setType(eventType);
		if(eventType == 18){
			data.setCondition(condition);
			if(isFree){
				data.setInfo(2);
			}
			else{
				data.setInfo(1);
			}
		}
		data.setDomainStates(domainStates);
		StatisticsSender.sendAsync(new DownloadStatEvent(context, data));
	}
	
	/**
	 * Maps error codes to a condition: 6, 14 and 15 give 4, 13 gives 3, 103 gives 2, and 108 or
	 * any other code gives 1. Lossless quality ignores both the condition and the event type and
	 * goes to event 40.
	 */
	private void reportErrorEvent(int eventType, int errorType, int qualityType, boolean isFree){
		int condition = 1;
		switch (errorType) {
		case 6:
		case 14:
		case 15:
			condition = 4;
			break;
		case 13:
			condition = 3;
			break;
		case 103:
			condition = 2;
			break;
		case 108:
			condition = 1;
			break;
		}
		//无损音质单独统计
		if(qualityType == SongQuality.QUALITY_SUPER.getCode()){
			reportSuperQualityEvent(STAT_STATE_ERROR, 0, errorType, isFree);
		}
		else{
			reportStatEvent(eventType, STAT_STATE_ERROR, 0, errorType, "",condition, isFree);
		}
	}
	
	/**
	 * Sends a download-state record; for lossless quality the event type, condition and domain
	 * states are dropped in favour of event 40.
	 */
	private void reportSpeedEvent(int eventType, int downSpeed, int qualityType, String domainStates, int condition, boolean isFree){
		//无损音质单独统计
		if(qualityType == SongQuality.QUALITY_SUPER.getCode()){
			reportSuperQualityEvent(STAT_STATE_DOWNLOAD, downSpeed, 0, isFree);
		}
		else{
			reportStatEvent(eventType, STAT_STATE_DOWNLOAD, downSpeed, 0, domainStates, condition, isFree);
		}
	}
	
	/**
	 * initParams checks these values: only state 0 adds the Fs parameter.
	 */
	private static final int STAT_STATE_ERROR = 0;
	private static final int STAT_STATE_DOWNLOAD = 1;
	
	/**
	 * Always event type 40, with no condition or domain states; Info is 2 for free and 1 for paid,
	 * as in event 18.
	 */
	private void reportSuperQualityEvent(int state, int downSpeed, int errorType, boolean isFree){
		NetworkRecord data = new NetworkRecord();
		data.setPara(downSpeed); //下载速度
		data.setState(state); //状态，0为错误，1为下载
		data.setFileSize(errorType); //错误类型
		data.setType(40);
		if(isFree){
			data.setInfo(2);
		}
		else{
			data.setInfo(1);
		}
		StatisticsSender.sendAsync(new DownloadStatEvent(context, data));
	}
	
	/**
	 * The caller has already divided the speed by 1000 before passing it in.
	 */
	private void reportFlowStat(int downSpeed, int qualityType, long fileSize, boolean isMV, boolean isMVAd){
		DownSpeedTask task = new DownSpeedTask(context, downSpeed, qualityType, fileSize, isMV, isMVAd);
		StatisticsSender.sendAsync(task);
	}
	
	/**
	 * Starts a new thread per call. When a record exists for the key, it copies the stored source
	 * onto the file, sends a result event and deletes the record; with no record, nothing is sent.
	 */
	private void removeDownloadRecordAndReport(final String fileKey, final KGFile file, final DownloadStatistics statis, final int type){
		//新开线程处理
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Any reflection or DAO failure, including a missing class, is swallowed, and the
				// thread stops at that step.
				try{
					Class<?> className = Class.forName("com.zaltatro.framework.database.KGStatisticalDownloadDao");
					Method checkExistMethod = className.getMethod("checkExistByFilekey", String.class);
					boolean isExist = (Boolean) checkExistMethod.invoke(null, fileKey);
					if(isExist){
						Method getSourceMethod = className.getMethod("getSourceIfExist", String.class);
						String source = (String) getSourceMethod.invoke(null, fileKey);
						if(file != null){
							file.setSource(source);
						}

						//上报下载结果
						CommonServiceUtil.sendStatisticsTask(new DownloadResultEvent(context, 
								DownloadResultEvent.buildDownloadRecord(file, type, 
										1, statis == null ? 0L : statis.getElapsedTime())),	context);
						
						Method method = className.getMethod("deleteRecordByFileKey", String.class);
						method.invoke(null, fileKey);
					}
				}
				catch(Exception e){
				}
			}
		})).start();
	}
	
	/**
	 * Records the start of a download-holder download on a new thread: it sends a start event and
	 * inserts the key with the file name, but only when no record exists yet.
	 */
	private void saveDownloadRecord(final KGFile file, final String fileKey, final int type){
		//新开线程处理
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					Class<?> className = Class.forName("com.zaltatro.framework.database.KGStatisticalDownloadDao");
					Method checkExistMethod = className.getMethod("checkExistByFilekey", String.class);
					// The class-wide lock keeps two save threads for one key from both passing the
					// existence check and inserting twice.
					synchronized (DownloadStatsReporter.class) {
						boolean isExist = (Boolean) checkExistMethod.invoke(null, fileKey);
						if(!isExist){
							//记录下载开始的操作
							CommonServiceUtil.sendStatisticsTask(new DownloadStartEvent(context, 
									DownloadStartEvent.buildDownloadRecord(file, 1)), context);
							
							Method method = className.getMethod("insertDownloadRecord", String.class, String.class);
							method.invoke(null, fileKey, file.getFileName());
						}
					}
				}
				catch(Exception e){
				}
			}
		})).start();
	}
	
	/**
	 * Deletes a key's record if one is present, on a new thread, without sending any event; the
	 * parameter is used as a file key.
	 */
	private void removeDownloadRecord(final String fileHash){
		//新开线程处理
		(new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					Class<?> className = Class.forName("com.zaltatro.framework.database.KGStatisticalDownloadDao");
					Method checkExistMethod = className.getMethod("checkExistByFilekey", String.class);
					boolean isExist = (Boolean) checkExistMethod.invoke(null, fileHash);
					if(isExist){
						Method method = className.getMethod("deleteRecordByFileKey", String.class);
						method.invoke(null, fileHash);
					}
				}
				catch(Exception e){
				}
			}
		})).start();
	}
	
	/**
	 * Runs on the caller's thread. Returns true when the DAO class or method is missing, when the
	 * call throws, or when it returns null, because unboxing null throws inside the try.
	 */
	private boolean queryIsFree(String fileHash){
		boolean isFree = true;
		try{
			Class<?> className = Class.forName("com.zaltatro.framework.database.KGMusicDao");
			Method method = className.getMethod("getIsFreeByMusicHash", String.class);
			isFree = (Boolean) method.invoke(null, fileHash);
		}
		catch(Exception e){
		}
		return isFree;
	}
	
	/**
	 * Upload request for NetworkRecord events, sent only while the user setting allows statistics.
	 */
	private class DownloadStatEvent extends AbstractStatRequest{

		public DownloadStatEvent(Context context, NetworkRecord data) {
			super(context, data);
			// Debug logging only; the record goes to the superclass unchanged.
			if(DebugLog.isDebugEnabled()){
				int eventType = data.getType();
				int state = data.getState();
				switch (eventType) {
				case 18:
					DebugLog.logDebug("dev", "18: 手机Acme下载次数=" + state + ",info=" + data.getInfo());
					break;
				case 40:
					DebugLog.logDebug("dev", "40: 手机Acme下载次数=" + state + ",info=" + data.getInfo());
					break;
				
				}
			}
		}

		@Override
		protected boolean mightSend() {
			return UserSettings.isSendStatis();
		}
		
		@Override
		public void initParams() {
			super.initParams();
			NetworkRecord data = getStatisticsData();
			int type = data.getType();
			int state = data.getState();
			// Fs carries the error type and is sent only for failures (state 0) of events 18, 40
			// and 41; Info is sent for 18 and 40 whatever the state.
			if((type == 18
				|| type == 40
				|| type == 41)
					&& state == 0){
				mParams.put("Fs", String.valueOf(data.getFileSize()));
			}
			if(type == 18 
					|| type == 40){
				mParams.put("Info", String.valueOf(data.getInfo()));
			}
		}
	}
}

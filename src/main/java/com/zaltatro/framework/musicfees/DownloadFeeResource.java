/*
 * Wraps one download task as a fee task. The constructor fills the fee task info and the
 * statistics from the task. isQueueable and isAsync decide how the fee flow treats the task, and
 * execute starts or resumes the actual download. Every method reads the task field, and
 * loadResources offers it as the single fee resource. execute and isAsync read the inherited
 * resources list. When a downloading info is given, execute only reschedules that job instead of
 * building a new one.
 */
package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.download.DownloadHelper;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.musicfees.task.FeeResource;
import com.zaltatro.common.musicfees.task.FeeTask;
import com.zaltatro.common.musicfees.task.FeeTaskInfo;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.musicfees.quality.QualityPrivilege;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.apm.ApmDialogStats;

import java.util.ArrayList;
import java.util.List;

public class DownloadFeeResource extends FeeTask<DownloadTask>{
	private DownloadTask task;
	private KGDownloadingInfo downloadingInfo;
	
	private boolean isOtherSource;

	public DownloadFeeResource(DownloadTask data,
			KGDownloadingInfo info) {
		this.task = data;
		this.downloadingInfo = info;
		
		FeeTaskInfo feeTaskinfo = new FeeTaskInfo();
		feeTaskinfo.setBehavior("download");
		feeTaskinfo.setRelate(0);
		feeTaskinfo.setType(FeeTaskInfo.TaskType.DownloadManager);
		// The level is the quality code: a task quality mapping to QUALITY_SUPER gives level 5,
		// and any quality without its own case in qualityToCode gives 2.
		feeTaskinfo.setLevel(MusicFeesUtils.qualityToCode(SongQuality.fromValue(data.getQuality())));
		// Only the first two modules copy the module into the task info; kUgcLocalFile sets song
		// source 11 but leaves the module unset.
		if("kUgcUpload".equals(data.getModule())){
			feeTaskinfo.setModule(data.getModule());
			setSongSource(9);
		} else if("kUgcMusicLib".equals(data.getModule())){
			feeTaskinfo.setModule(data.getModule());
			setSongSource(10);
		} else if("kUgcLocalFile".equals(data.getModule())){
			setSongSource(11);
		}
		
		setTaskInfo(feeTaskinfo);
		
		ApmDialogStats.markStart();
		ApmDialogStats.markEnd();
		ApmDialogStats.setPackageType(UserSettings.getOpenVipType());
		// Status 1 counts as music type 2 and status 5 as type 3. Every other status counts as
		// type 1 and also marks the task as another source.
		if(task != null){
			if(task.getStatusCode() == 1){
				ApmDialogStats.setMusicType(2);
			} else if(task.getStatusCode() == 5){
				ApmDialogStats.setMusicType(3);
			} else {
				ApmDialogStats.setMusicType(1);
				isOtherSource = true;
			}
		}
	}

	/**
	 * True only for a status-1 task whose quality the user has no download privilege for; a null
	 * task is never unpaid.
	 */
	private boolean isUnpaidDownloadTask() {
		if(task != null){
			return !QualityPrivilege.hasDownloadPrivilege(task.getQuality()) 
					&& task.getStatusCode() == 1;
		} 
		return false;
	}

	@Override
	public boolean isQueueable() {
		// A null task and any status other than 0 or 1 stay queueable. Status 0 never is, and
		// status 1 is queueable only when the task is unpaid.
		boolean result = true;
		if(task != null){
			switch (task.getStatusCode()) {
			case 0:
				result = false;
				break;
			case 1:
				if(!isUnpaidDownloadTask()){
					result = false;
				}
				break;
			}
		}
		return result;
	}

	@Override
	public void execute() {
		KGDownloadJob downloadJob = null;

		// Without downloading info the task field must be non-null, since its song and file ids
		// are read right away. A missing file record ends the method with nothing started.
		if(downloadingInfo == null){
			KGMusic music = KGMusicDao.getKGMusicById(task.getSongId());
			if(music != null){
				// A null module is stored as an empty string on both the music and the file.
				music.setModule(task.getModule()==null?"":task.getModule());
			}
			KGFile downloadfile = FileDao.getById(task.getFileId());
			if (downloadfile != null) {
				downloadfile.setModule(task.getModule()==null?"":task.getModule());
				
				if (isUgcUpload()) {
					downloadfile.setUserAdd(true);
				}
				
				if(isSpecialSource()){
					downloadfile.setFlag(13);
				}
				
				// Only the goods of the first resource decide the download flag.
				if (MusicFeesUtils.needsPaymentForTasks(resources )) {
					downloadfile.setDownloadFlag(true);
				}
				downloadfile.setFeeAlbumId(task.getFeeAlbumId());
				downloadJob = FileServiceFacade.startDownload(
						downloadfile, DownloadHelper.downloadFileHolder, true);
				
				// This local task shadows the field, so this.task below still means the task this
				// resource was built with.
				DownloadTask task = DownloadTaskDao
						.getDownloadTaskByKey(downloadfile.getFileKey());
				// With no stored task for the file key, a new one is created and saved, but only
				// if the music record was found; with neither, nothing is recorded.
				if (task == null && music != null) {
					task = DownloadHelper.createDownloadTask(downloadfile, music.getMusicId(),
							false);
					task.setFeeAlbumId(this.task.getFeeAlbumId());
					DownloadTaskDao.addDownloadTask(task);
				} else if (task != null && downloadJob != null
						&& downloadJob.getJobId() == 0) {

					// A job id of 0 with an existing task marks that task finished and registers
					// the file as music. A positive returned id is added to the new-song list.
					DownloadTaskDao.finishDownloadTaskState(task.getSongId(), task.getQuality(), task.getFileType());
					
					long id =  CommonServiceUtil.addMusicFile(music,
							FileServiceFacade.getFileById(task.getFileId()));
					if (id > 0) {
						BackgroundServiceUtil.addToNewAddKGSongIdArray(id);
					}
				}
				
				// This runs for any job id of 0, whether or not a task existed above.
				if(downloadJob != null && downloadJob.getJobId() == 0){
					CommonServiceUtil.addMusicFile(music, downloadfile);
				}
			}
		} else {
			// An existing downloading job is only rescheduled by its id; no records are touched.
			FileServiceFacade.scheduleJob(downloadingInfo.getJobId());
		}
	}

	@Override
	public boolean isAsync() {
		boolean result = false;
		// Async only with exactly one non-null resource. With goods it follows the second charge
		// bit group, so charge 0x40 gives true. Without goods it requires task status 6.
		if(resources != null){
			if(resources.size() == 1 && resources.get(0) != null){
				FeeResource<DownloadTask> data = resources.get(0);
				if(data.getGoods() != null){
					result = MusicFeesUtils.hasChargeFlagGroupTwo(data.getGoods().getCharge());
				} else {
					result = (data.getData().getStatusCode() == 6);
				}
			}
		}
		
		return result;
	}

	@Override
	public List<FeeResource<DownloadTask>> loadResources() {
		// Always a one-element list wrapping the task field, even when that field is null.
		List<FeeResource<DownloadTask>> mResourceList = new ArrayList<FeeResource<DownloadTask>>(1);
		mResourceList.add(new FeeResource<DownloadTask>(task));
		return mResourceList;
	}

}

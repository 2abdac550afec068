/*
 * Wraps one download-manager task as a fee task for the download behavior, fixing its fee level
 * from the task's quality when it is built. Queueing depends on whether the user lacks the
 * download privilege for that quality. execute hands the task, its downloading info and the fee
 * callback to the playback service. Async handling is chosen from the status code of a single
 * resource.
 */
package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.musicfees.task.FeeResource;
import com.zaltatro.common.musicfees.task.FeeTask;
import com.zaltatro.common.musicfees.task.FeeTaskInfo;
import com.zaltatro.framework.musicfees.quality.QualityPrivilege;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;

/**
 * 下载管理中心（Download Manager）的收费任务
 *
 */
public class DownloadFeeTask2 extends FeeTask<DownloadTask> {
	private DownloadTask task;// 曲目下載任务
	private KGDownloadingInfo downloadingInfo;// 下载信息
	private int qualityType;// 品质

	/**
	 * The quality is read from data once and kept in qualityType, so isQueueable uses this
	 * captured value rather than rereading the task.
	 */
	public DownloadFeeTask2(DownloadTask data, KGDownloadingInfo info) {
		task = data;
		downloadingInfo = info;
		qualityType = data.getQuality();
		FeeTaskInfo feeTaskinfo = new FeeTaskInfo();
		feeTaskinfo.setBehavior("download");
		feeTaskinfo.setRelate(0);
		feeTaskinfo.setType(FeeTaskInfo.TaskType.DownloadManager);
		feeTaskinfo.setLevel(MusicFeesUtils.qualityToCode(SongQuality
				.fromValue(data.getQuality())));
		setTaskInfo(feeTaskinfo);
	}
	@Override
	public boolean isQueueable() {
		// 没有下载权限能排队，有权限不用排队
		return !QualityPrivilege.hasDownloadPrivilege(qualityType);
	}

	@Override
	public void execute() {
		PlaybackServiceUtil.startSimpleMusicFeesDownload(task,
				downloadingInfo, getFeesCallback());
	}

	@Override
	public boolean isAsync() {
		// Async only when resources holds exactly one non-null entry whose task status code equals
		// 6; a null, empty or multi-entry list gives false.
		boolean isAsync = false;
		// 只有一个资源且其下载状态码为6时异步处理
		if (resources != null && resources.size() == 1
				&& null != resources.get(0)) {
			FeeResource<DownloadTask> res = resources.get(0);
			isAsync = res.getData().getStatusCode() == 6;
		}
		return isAsync;
	}

	@Override
	public List<FeeResource<DownloadTask>> loadResources() {
		return null;
	}
}

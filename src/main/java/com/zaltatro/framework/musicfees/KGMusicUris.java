package com.zaltatro.framework.musicfees;

import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.musicfees.task.FeeResource;
import com.zaltatro.common.musicfees.task.FeeTask;
import com.zaltatro.common.musicfees.task.FeeTaskInfo;
import com.zaltatro.framework.musicfees.quality.QualityPrivilege;
import com.zaltatro.framework.musicfees.quality.QualitySwitcher;

import java.util.List;

/**
 * 设置默认听歌音质的收费Task (MusicFeesHelper.setQualityFee): saves the quality for the network
 * category (1 wifi, 0 2G/3G, as QualitySwitcher.saveQualityByNet) when the user has that listen
 * privilege; without it the task waits in the fee queue.
 */
public class KGMusicUris extends FeeTask<Object> {

	private final int quality;
	private final int category;

	public KGMusicUris(int quality, int category) {
		this.quality = quality;
		this.category = category;
		FeeTaskInfo feeTaskInfo = new FeeTaskInfo();
		feeTaskInfo.setBehavior("play");
		feeTaskInfo.setRelate(0);
		feeTaskInfo.setType(FeeTaskInfo.TaskType.Listen);
		feeTaskInfo.setLevel(MusicFeesUtils.qualityToCode(SongQuality.fromValue(quality)));
		setTaskInfo(feeTaskInfo);
	}

	@Override
	public boolean isQueueable() {
		return !QualityPrivilege.hasListenPrivilege(quality);
	}

	@Override
	public void execute() {
		QualitySwitcher.saveQualityByNet(quality, category);
	}

	@Override
	public List<FeeResource<Object>> loadResources() {
		return null;
	}
}

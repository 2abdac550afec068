/*
 * Wraps one song as a ringtone fee task. It fills the task info and offers the song as its only
 * resource. The task is always queueable, execute only logs, and isAsync follows the song's
 * charge.
 */
package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.musicfees.task.FeeResource;
import com.zaltatro.common.musicfees.task.FeeTask;
import com.zaltatro.common.musicfees.task.FeeTaskInfo;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class SongFeeResource extends FeeTask<KGSong>{
	private KGSong song;
	private List<Integer> chargeQualities;
	
	public SongFeeResource(KGSong kgSong) {
		this.song = kgSong;
		if(song != null){
			setSongSource(song.getSongSource());
		}
		chargeQualities = new ArrayList<Integer>();
		
		
		FeeTaskInfo mFeeTaskInfo = new FeeTaskInfo();
		mFeeTaskInfo.setBehavior("download");
		mFeeTaskInfo.setRelate(1);
		mFeeTaskInfo.setType(FeeTaskInfo.TaskType.Ringtone);
		// QUALITY_HIGH has no case in qualityToCode, so the level is the default 2.
		mFeeTaskInfo.setLevel(MusicFeesUtils.qualityToCode(SongQuality.QUALITY_HIGH));
		mFeeTaskInfo.setModule("");
		setTaskInfo(mFeeTaskInfo);
		
		getResources();
		
	}
	@Override
	public boolean isQueueable() {
		DebugLog.logDebug("fee-privilage", "hasPayment");
		return true;
	}

	@Override
	public void execute() {
		DebugLog.logDebug("fee-privilage", "processNoPaymentSiduation");
	}

	@Override
	public List<FeeResource<KGSong>> loadResources() {
		DebugLog.logDebug("fee-privilage", "initResourceList");
		List<FeeResource<KGSong>> mResourceList = new ArrayList<FeeResource<KGSong>>();
		// A null song yields an empty list.
		if(song != null){
			mResourceList.add(new FeeResource<KGSong>(song));
		}
		return mResourceList;
	}

	@Override
	public boolean isAsync() {
		// A null song counts as charge 0, which is never async.
		return MusicFeesUtils.isChargeRequired(song!=null?song.getCharge():0);
	}

}

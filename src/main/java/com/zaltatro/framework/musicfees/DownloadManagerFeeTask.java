/*
 * Fee task for the download manager at a given quality. It queues only while the user lacks
 * download privilege for that quality. On execute it sends the downloadmanager lossless start
 * broadcast, but only if the privilege is present. It supplies no resources.
 */
package com.zaltatro.framework.musicfees;

import android.content.Intent;

import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.musicfees.task.FeeResource;
import com.zaltatro.common.musicfees.task.FeeTask;
import com.zaltatro.common.musicfees.task.FeeTaskInfo;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.framework.musicfees.quality.QualityPrivilege;

import java.util.List;

public class DownloadManagerFeeTask extends FeeTask<Object>
{
    private int quality;
    private String funnelHash;

    public DownloadManagerFeeTask(int quality,String funnelHash)
    {
        this.quality = quality;
        this.funnelHash = funnelHash;
        FeeTaskInfo feeTaskinfo = new FeeTaskInfo();
        feeTaskinfo.setBehavior("download");
        feeTaskinfo.setRelate(0);
        feeTaskinfo.setType(FeeTaskInfo.TaskType.DownloadManager);
        // The level is fixed to super quality whatever quality was passed.
        feeTaskinfo.setLevel(MusicFeesUtils.qualityToCode(SongQuality.QUALITY_SUPER));
        setTaskInfo(feeTaskinfo);
    }

    @Override
    public boolean isQueueable()
    {
        return !QualityPrivilege.hasDownloadPrivilege(quality);
    }

    @Override
    public void execute()
    {
        notifyLosslessStart();
    }

    @Override
    public List<FeeResource<Object>> loadResources()
    {
        // Returns null rather than an empty list.
        return null;
    }

    private void notifyLosslessStart()
    {
        // The privilege is checked again when the task executes, so nothing is broadcast if it is
        // still missing.
        if (QualityPrivilege.hasDownloadPrivilege(quality))
        {
            BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action.downloadmanager_lossless_all_start_sucess"));
        }
    }
}

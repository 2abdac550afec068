/*
 * Static helpers that feed one APM event, the listen/download fee dialog, through the shared
 * ApmReporter. They make the start, begin and finish timing calls and attach the music type,
 * package type and success flag to that record. Every call uses the same event key and the same -2
 * argument, so all of them land on one record.
 */
package com.zaltatro.framework.statistics.apm;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;

public class ApmDialogStats {
    public static void markStart() {
        ApmReporter.getInstance().recordStart(ApmDataEnum.APM_LISTEN_DOWNLOAD_FEE_DIALOG, -2);
    }

    /**
     * 记录用户的可操作时间
     *
     */
    public static void markEnd() {
        // Unlike markStart, this goes through recordBegin rather than recordStart.
        ApmReporter.getInstance().recordBegin(ApmDataEnum.APM_LISTEN_DOWNLOAD_FEE_DIALOG, -2);
    }

    public static void markFinish() {
        ApmReporter.getInstance().recordFinish(ApmDataEnum.APM_LISTEN_DOWNLOAD_FEE_DIALOG, -2);
    }

    //歌曲类型
    public static void setMusicType(int musicType) {
        ApmReporter.getInstance().addParam(ApmDataEnum.APM_LISTEN_DOWNLOAD_FEE_DIALOG, "para",
                String.valueOf(musicType));
    }

    public static void setPackageType(int packageType) {
        ApmReporter.getInstance().addParam(ApmDataEnum.APM_LISTEN_DOWNLOAD_FEE_DIALOG, "m_type",
                String.valueOf(packageType));
    }

    //是否展现成功
    public static void setSucceed(boolean succeed) {
        ApmReporter.getInstance().setSuccess(ApmDataEnum.APM_LISTEN_DOWNLOAD_FEE_DIALOG, succeed);
    }

}

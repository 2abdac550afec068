/*
 * Exception-statistics upload request built on AbstractExceptionRequest. Its only override is
 * isReady, which reports ready just while UserSettings.isSendStatis() is true, so readiness
 * follows the user's statistics setting.
 */
package com.zaltatro.common.push.connection;

import android.content.Context;

import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.statistics.upload.AbstractExceptionRequest;
import com.zaltatro.common.statistics.upload.ExceptionData;

/**
 * @desc 异常信息统计发送
 */
public class StatisticsSendTask extends AbstractExceptionRequest {

    public StatisticsSendTask(Context context, ExceptionData data) {
        super(context, data);
    }

    @Override
    protected boolean isReady() {
        return UserSettings.isSendStatis();
    }
}

/*
 * Uploads exception data through AbstractExceptionRequest, and reports itself ready only when
 * UserSettings.isSendStatis() returns true, so the user's statistics setting gates each upload.
 */
package com.zaltatro.common.business.chinanet.protocol;

import android.content.Context;

import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.statistics.upload.AbstractExceptionRequest;
import com.zaltatro.common.statistics.upload.ExceptionData;

public class ChinaNetStatTask extends AbstractExceptionRequest {
    
    public ChinaNetStatTask(Context context, ExceptionData data) {
        super(context, data);
    }

    @Override
    protected boolean isReady() {
        return UserSettings.isSendStatis();
    }
}

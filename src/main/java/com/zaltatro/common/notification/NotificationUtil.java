/*
 * Supplies the KGNotification to use. When KGCommonApplication.isSupportProcess is true it returns
 * the static field here; otherwise it returns the one CommonServiceUtil provides.
 */
package com.zaltatro.common.notification;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.utils.DebugLog;

public class NotificationUtil {
    
    private static KGNotification notification;

    public static KGNotification getNotification() {
    	
    	DebugLog.logInfo(TAG, "getKGNotification");
    	
        if( KGCommonApplication.isSupportProcess() )
        {
            return notification;
        }

        return CommonServiceUtil.getNotification();
    }
    
    private static String TAG = "KGNotificationUtil";

}

/*
 * Queries enabled alarms through the content resolver, optionally leaving out lazy alarms, with
 * rows ordered by _id.
 */
package com.zaltatro.framework.database;

import android.database.Cursor;

import com.zaltatro.android.app.sleepcountdown.KGAlarm;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.contract.ShiquContract;

import java.util.ArrayList;

public class AlarmQuery {
    public static ArrayList<KGAlarm> alarmList = new ArrayList<>(0);

    public static Cursor queryEnabledAlarms(boolean onlyCommonAlarm) {
        String where;
        if (onlyCommonAlarm) {
            where = "enabled=1 AND is_lazy_alarm=0";
        } else {
            where = "enabled=1";
        }
        // A null projection returns every column. The caller gets the cursor and must close it.
        return KGCommonApplication.getAppContext().getContentResolver().query(ShiquContract.Alarms.CONTENT_URI, (String[]) null, where, (String[]) null, "_id");
    }
}

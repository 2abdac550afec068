/*
 * Reports a usage-duration event: the constructor binds it to EasyTraceEvents.usageDuration and
 * stores the duration, which assembleKeyValueList adds under "at" after the base keys.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace2.ItemTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;

public class DurationTask extends ItemTraceEvent {
    public DurationTask(Context context, long duration) {
        super(context, EasyTraceEvents.usageDuration);
        this.duration = duration;
    }

    private long duration;

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        mKeyValueList.putLong("at", duration);
    }
}

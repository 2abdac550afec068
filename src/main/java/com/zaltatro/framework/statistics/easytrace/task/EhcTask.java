/*
 * Trace event for a given StatRecord that always adds "ehc", which is "-1" unless withEhc replaces
 * it. It also adds "ivar1", but only when that value is zero or more.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatRecord;
import com.zaltatro.common.statistics.trace2.ItemTraceEvent;

public class EhcTask extends ItemTraceEvent {

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        mKeyValueList.put("ehc", ehcValue);
        if (ivar1Value >= 0) {
            mKeyValueList.putInt("ivar1", ivar1Value);
        }
    }

    /**
     * The -1 default keeps ivar1 out of the payload.
     */
    private int ivar1Value = -1;
    private String ehcValue = "-1";

    public EhcTask(Context context, StatRecord item) {
        super(context, item);
    }

    public EhcTask withEhc(String ehcValue) {
        this.ehcValue = ehcValue;
        return this;
    }
}

/*
 * Trace event on the application context that records an item name under "svar3" and a fixed "ehc"
 * of "-1". It adds "svar4" only when extraValue has text.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace2.ItemTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;

public class ItemNameTask extends ItemTraceEvent {

    private String itemName;

    private String extraValue;


    public ItemNameTask(String itemName , String source , EasyTraceEvents item) {
        super(KGCommonApplication.getAppContext(), item);
        mItem = item;
        this.source = source;
        this.itemName = itemName;
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();

        // Put even when itemName is null or empty, unlike svar4.
        mKeyValueList.put("svar3" , itemName);

        if (!TextUtils.isEmpty(extraValue)) {
            mKeyValueList.put("svar4", extraValue);
        }

        mKeyValueList.put("ehc","-1");
    }

}

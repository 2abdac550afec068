/*
 * Result trace event. Both constructors set the status through setFs to "成功" or "失败" (success or
 * failure). assembleKeyValueList adds an "svar1" label when type is 1 or 2, the fragment type as
 * "ivar1" when it is non-zero, and the cmd string as "svar3" when it has text.
 */
package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.statistics.trace.StatRecord;
import com.zaltatro.common.statistics.trace2.ItemTraceEvent;

public class ResultTask extends ItemTraceEvent {
    public ResultTask(Context context, StatRecord item, boolean succeed, int rType, int fragmentType,String cmd) {
        super(context, item);
        setFs(statusText(succeed));
        type = rType;
        extraValue = fragmentType;
        version = cmd;

    }

    private int type;
    private int extraValue;
    private String version;

    /**
     * Leaves extraValue at 0, so events built this way never carry ivar1.
     */
    public ResultTask(Context context, StatRecord item, boolean succeed, int rType,String cmd) {
        super(context, item);
        setFs(statusText(succeed));
        type = rType;
        version = cmd;
    }

    private static String statusText(boolean success) {
        return success ? "成功" : "失败";
    }

    @Override
    protected void assembleKeyValueList() {
        super.assembleKeyValueList();
        if (type == 1) mKeyValueList.put("svar1", "最新版客户端下载请求");
        else if (type == 2) {
            mKeyValueList.put("svar1", "最新版客户端下载结束");
        }

        if (extraValue != 0)
            mKeyValueList.putInt("ivar1", extraValue);
        if (!TextUtils.isEmpty(version)) {
            mKeyValueList.put("svar3", version);
        }

    }
}

/*
 * Carries the result of one business flow (its start and end times, a success flag, failure
 * details and per-stage durations) and turns it into one APM record through the foreground model.
 * report opens the record with start, adds the business values, lets the subclass add its own
 * through onStart, and closes it with end. onStart should therefore only record values and not
 * start or end the same type.
 */
package com.zaltatro.common.apm.store;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;

public abstract class ApmBusinessEntity {

    public long startTime;
    public long endTime;

    /**
     * 状态参数
     * "1" 表示成功；不为 "1" 时按失败处理，上报 fs，para，position，te
     */
    public String state = "1";

    /**
     * fs
     * 失败状态码：与state字段的失败状态配套使用，为 "200" 时按成功处理
     */
    public String failReason;

    /**
     * Para
     * 运行时参数
     */
    public String para;

    /**
     * position
     * 发生异常的模块位置
     */
    public String position = "1";

    /**
     * te
     * 具体错误码，为空时上报“E0”
     */
    public String errorCode;

    /**
     * transaction
     * 业务流程分段耗时，以 JSON 形式上报
     */
    public HashMap<String, String> stageDuration = new HashMap<>();


    /**
     * Called by report after every built-in value is recorded and before end, with the same type
     * name.
     */
    protected abstract void onStart(String typeName);


    public void report(String typeName, ApmBusinessEntity task) {
        if (TextUtils.isEmpty(typeName) || task == null) {
            return;
        }
        ForegroundApmModel apmModel = ForegroundApmModel.getForegroundInstance();
        apmModel.start(typeName);
        // The duration is in whatever unit the caller stored; e.g. startTime 1000 and endTime 1500
        // record "500".
        apmModel.recordIdentification(typeName,"datetime",String.valueOf(task.endTime - task.startTime));
        apmModel.recordIdentification(typeName,"state",task.state);
        if (!"1".equals(task.state)) {
            boolean isFailReasonEmpty = TextUtils.isEmpty(task.failReason);
            // A failReason of "200" counts as success: state is recorded again as "1", and no
            // failure fields are sent.
            if (!isFailReasonEmpty && "200".equals(task.failReason)) {
                apmModel.recordIdentification(typeName,"state","1");
            } else {
                apmModel.recordIdentification(typeName,"fs",isFailReasonEmpty ? "0" : task.failReason);
                apmModel.recordIdentification(typeName,"para", task.para == null ? "" : task.para);
                apmModel.recordIdentification(typeName,"position", task.position == null ? "0" : task.position);
                if (TextUtils.isEmpty(task.errorCode)) {
                    task.errorCode = "E0";
                }
                apmModel.recordIdentification(typeName,"te", task.errorCode);
                apmModel.recordIdentification(typeName,"state","0");
            }
        }
        HashMap<String, String> transaction = task.stageDuration;
        Gson gson = new Gson();
        String jsonStr = gson.toJson(transaction);
        apmModel.recordIdentification(typeName,"transaction",jsonStr);
        onStart(typeName);
        apmModel.end(typeName);
    }
}

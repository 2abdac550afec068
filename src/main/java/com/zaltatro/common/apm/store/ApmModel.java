/*
 * Defines the start, record and end sequence an APM event goes through, and picks the
 * implementation at call time: the foreground model when the app is in the foreground, otherwise
 * the background one.
 */
package com.zaltatro.common.apm.store;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.Map;

/**
 * 数据模型操作抽象
 *
 */
public abstract class ApmModel {

    public abstract void start(String type);

    /**
     * 记录业务参数
     */
    public abstract void recordIdentification(String type, String identification , String business);

    /** 执行一个事件的采样计算上报任务 */
    public abstract void end(String type);

    public static ApmModel getInstance() {
        if (KGCommonApplication.isForeground()) {
            return ForegroundApmModel.getForegroundInstance();
        } else {
            return BackgroundApmModel.getBackgroundInstance();

        }
    }

    /**
     * 上报非时间型状态参数数据
     *
     * @param csccConfigId 申请的云控ID
     * @param type         事件类型
     * @param state        状态参数
     * @param paras        其它参数
     */
    public static void reportState(final int csccConfigId, final String type, final int state, Map<String, String> paras, boolean handle) {
        // Writes type and state into the caller's map, so the map must be non-null and mutable,
        // and these keys overwrite any values already there.
        paras.put("type", type);
        paras.put("state", String.valueOf(state));
        ApmSender.reportWithConfig(csccConfigId, paras, handle);
    }




}

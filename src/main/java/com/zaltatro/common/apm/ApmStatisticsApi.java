/*
 * Declares the APM recording calls as default no-ops, so an implementation overrides only what it
 * supports; ApmStatisticsMgr maps each onto its own timing, parameter and performance methods.
 */
package com.zaltatro.common.apm;

import android.os.Bundle;

/**
 * APM统计接口
 */
public interface ApmStatisticsApi {

    default void recordStart(ApmDataEnum e, long time) {
    }

    default void recordEnd(ApmDataEnum e, long time) {
    }

    default void recordBegin(ApmDataEnum e, long time) {
    }

    default void recordFinish(ApmDataEnum e, long time) {
    }

    default void recordTimeout(ApmDataEnum e, long time) {
    }

    default void addParam(ApmDataEnum e, String paramkey, String paramValue) {
    }

    default void addBundle(ApmDataEnum e, Bundle bundle) {
    }

    default void setSuccess(ApmDataEnum e, boolean success) {
    }

    default void setFlag(int type, boolean state) {
    }
}

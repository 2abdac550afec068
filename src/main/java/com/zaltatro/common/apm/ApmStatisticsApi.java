package com.zaltatro.common.apm;

/**
 * APM统计接口
 */
public interface ApmStatisticsApi {}

/*
 * Makes a sampling decision for each kind of NetQuality report and pairs it with a report code;
 * BUSINESS and STATISTICS share 46001. Each sampled flag is computed once, when the enum class
 * initializes, from the config values at that moment, so later config changes do not affect it.
 */
package com.zaltatro.common.apm.netquality;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.AppInfoUtils;

/**
 * NetQuality 收集和上报时策略
 */
public enum NetQualityPolicy {
    /**
     * NetQuality 业务性能数据
     */
    BUSINESS(46001, isBusinessPicked()),
    /**
     * 泛统计类型数据
     */
    STATISTICS(46001, isStatisticsPicked()),
    KEEPLIVE(46002, AppInfoUtils.isPercentHit(ConfigManager.getInstance().getFloat(ConfigKeys.KEEPLIVE_PERCENT)));

    private int code;
    private boolean sampled;

    NetQualityPolicy(int code, boolean sampled) {
        this.code = code;
        this.sampled = sampled;
    }

    public boolean isSampled() {
        return sampled;
    }

    public int getCode() {
        return code;
    }


    /**
     * 决定是否抽样的方法
     * 特定条件下抽样率放大10倍
     *
     * @return
     */
    public static boolean isBusinessPicked() {
        // The rate is clamped to the 0–1 range. When boosted, 0.05 becomes 0.5, while 0.2 becomes
        // 2 and is clamped to 1.
        float percent = ConfigManager.getInstance().getFloat(ConfigKeys.NET_QUALITY_PERCENT);
        if (AppInfoUtils.isSamplingBoosted()) {
            percent *= 10;
        }
        percent = clampPercent(percent);
        return AppInfoUtils.isSampleHit(percent);
    }

    /**
     * The two configured rates multiply, so 0.5 and 0.1 give 0.05 before clamping.
     */
    public static boolean isStatisticsPicked() {
        float statisTypePercent = ConfigManager.getInstance().getFloat(ConfigKeys.STATIS_TYPE_PERCENT);
        float netQualityPercent = ConfigManager.getInstance().getFloat(ConfigKeys.NET_QUALITY_PERCENT);
        float percent = statisTypePercent * netQualityPercent;
        percent = clampPercent(percent);
        return AppInfoUtils.isSampleHit(percent);
    }

    /**
     * Values above 1 become 1 and values below 0 become 0. NaN passes through unchanged because
     * both comparisons are false.
     */
    public static float clampPercent(float percent) {
        if (percent > 1) {
            percent = 1;
        } else if (percent < 0) {
            percent = 0;
        }
        return percent;
    }


}

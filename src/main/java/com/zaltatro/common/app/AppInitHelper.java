/*
 * Static wrappers that AppDelegate uses for the skin context, constants and support-process
 * statistics sampling: getStatisticsPercent reads the configured rate, isPercentHit samples it,
 * and setStatisticsEnabled stores the result in UserSettings.
 */
package com.zaltatro.common.app;

import android.content.Context;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.SdcardManager;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.skin.SkinColorHelper;
import com.zaltatro.common.utils.AppInfoUtils;

public class AppInitHelper {

    public static void initSkin(Context context) {
        SkinColorHelper.setContext(context);
    }

    /**
     * AppDelegate passes a value already made non-negative and capped at 100.
     */
    public static boolean isPercentHit(float percent) {
        return AppInfoUtils.isPercentHit(percent);
    }

    /**
     * 初始化相关常量。
     */
    public static void initConstants() {
        SdcardManager.getInstance().init();
    }

    public static void setStatisticsEnabled(boolean enabled) {
        UserSettings.setSendStatis(enabled);
    }

    /**
     * 获得在线统计抽样率
     *
     * @return
     */
    public static float getStatisticsPercent() {
        return ConfigManager.getInstance().getFloat(ConfigKeys.STATISTICS_PERCENT);
    }
}

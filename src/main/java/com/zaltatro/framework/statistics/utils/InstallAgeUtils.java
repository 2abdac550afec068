/*
 * Reports how many days have passed since installation, or -1 when the stored install type is not
 * 0.
 */
package com.zaltatro.framework.statistics.utils;

import com.zaltatro.framework.setting.storage.GeneralSetting;

public class InstallAgeUtils {
	private static String[] statKeys = {"playcount","ver"};
	public static long getInstallDays() {
        int ver = GeneralSetting.getInstance().getInstallType();

        long installDays = -1;
        if (ver == 0) {
            long time1 = GeneralSetting.getInstance().getNewInstallDate();
            long time2 = System.currentTimeMillis() / 1000;
            long useTime = time2 - time1;
            // Both times are in seconds and a partial day rounds up, e.g. 90000 s is about 1.04
            // days and gives 2, while 0 s gives 0.
            installDays = (long) Math.ceil(useTime / 86400.0);
        }
        return installDays;
    }
}

/*
 * Decides whether this build's channel id equals the lock-screen channel string, and caches that
 * answer in two static flags. The check only runs when the ROM version name is exactly V6, V7 or
 * V8; on any other version the answer is false and the channel is never read. canUseLockscreen
 * also requires isLockScreenKey to be false.
 */
package com.zaltatro.common.business.channel;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.utils.AppInfoUtils;

public class MiuiChannelChecker
{
    private static boolean cachedResult = false;
    private static boolean checked = false;

    public static boolean canUseLockscreen()
    {
        // Either both flags come from an earlier check, or checkMiuiChannel runs now and sets
        // them.
        boolean channelMatches = checked ? cachedResult : checkMiuiChannel();
        return channelMatches && !PlayerPrefs.getInstance().isLockScreenKey();
    }

    public static boolean isMiuiChannel()
    {
        return checked ? cachedResult : checkMiuiChannel();
    }

    public static boolean isSupportedVersion()
    {
        String versionName = AppInfoUtils.getRomVersionName();
        return versionName.equals("V6") || versionName.equals("V7") || versionName.equals("V8");
    }

    /** Computes the channel check once and caches it. */
    private static boolean checkMiuiChannel()
    {
        checked = true;
        boolean matches = false;
        if (isSupportedVersion())
        {
            String channelId = AppInfoUtils.getChannelId(KGCommonApplication.getAppContext());
            String lockscreenChannel = KGCommonApplication.getAppContext().getString(AppResources.StringIds.miui_lockscreen_channel);
            matches = channelId.equals(lockscreenChannel);
        }
        cachedResult = matches;
        return matches;
    }
}

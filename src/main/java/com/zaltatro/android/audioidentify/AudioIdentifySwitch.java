/*
 * Holds a static on/off flag for audio identification; it starts enabled and nothing here changes
 * it.
 */
package com.zaltatro.android.audioidentify;

/**
 * 听歌识曲开关控制
 */
public class AudioIdentifySwitch {
    private static boolean enabled = true;

    /**
     * 功能开关状态(开启)
     */
    public static boolean isEnabled(){
        return enabled;
    }

    /**
     * 功能开关状态(关闭)
     */
    public static boolean isDisabled(){
        return !enabled;
    }
}

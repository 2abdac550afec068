/*
 * Process-wide static player UI state shared by reference, including cover type, view mode, blur
 * and cover flags, and a six-color opaque ARGB palette. getCoverType reads the saved cover type
 * from GeneralSetting on first use and caches it.
 */
package com.zaltatro.android.app.player.state;

import android.graphics.Bitmap;

import com.zaltatro.android.app.player.cover.CoverStyle;
import com.zaltatro.android.app.player.view.PlayerViewMode;
import com.zaltatro.framework.setting.storage.GeneralSetting;

/**
 * 播放器内部状态
 * PlayerState
 */
public class PlayerState {
    
    public static CoverStyle.CoverType currentCoverType;

    public static final int[] colorPalette = {0xFFF173A2, 0xFFF1A578, 0xFFF4F279, 0xFF9BF879, 0xFF7AB4F4, 0xFFD67FF4};

    public static int coverMode = 2;
    public static int displayMode = 2;


    private static Bitmap defaultBitmap = null;
    private static Bitmap blurredBitmap = null;
    
    public static CoverStyle.CoverType pendingCoverType = null;
    public static boolean isCoverEnabled = false;
    public static boolean isBlurEnabled = false;

    public static PlayerViewMode viewMode = PlayerViewMode.Normal;
    
    
    /**
     * Returns the cached value; setting changes made after the first call are only seen if
     * currentCoverType is set to null again.
     */
    public static CoverStyle.CoverType getCoverType() {
        if (currentCoverType == null) {
            currentCoverType = GeneralSetting.getInstance().getAlbumScreenAvatarType();
        }

        return currentCoverType;
    }
    
    
}

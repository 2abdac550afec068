/*
 * Event that reports a ready full-screen avatar: its display path, whether to show a toast,
 * request delay info and an APM record. AvatarDownloadManager posts it on EventBus when an album
 * image is ready, and posts it again with an empty path and the failure flag set when a notifying
 * full download fails.
 */
package com.zaltatro.framework.avatar.cache.event;

import com.zaltatro.common.network.RequestDelayInfo;
import com.zaltatro.framework.avatar.apm.AvatarTaskApm;

public class AvatarReadyEvent {
    private String defaultPath;
    private boolean showToast;
    private RequestDelayInfo requestDelay;
    /**
     * Stays false unless setDownFailed is called after construction.
     */
    private boolean downFailed = false;
    private AvatarTaskApm avatarTaskApm;

    /**
     * Leaves showToast false.
     */
    public AvatarReadyEvent(String defaultPath, RequestDelayInfo requestDelay, AvatarTaskApm avatarTaskApm) {
        this.defaultPath = defaultPath;
        this.requestDelay = requestDelay;
        this.avatarTaskApm = avatarTaskApm;
    }

    public AvatarReadyEvent(String defaultPath, boolean showToast,
                            RequestDelayInfo requestDelay, AvatarTaskApm avatarTaskApm) {
        this.showToast = showToast;
        this.defaultPath = defaultPath;
        this.requestDelay = requestDelay;
        this.avatarTaskApm = avatarTaskApm;
    }

    public String getDefaultPath() {
        return defaultPath;
    }

    public RequestDelayInfo getRequestDelay() {
        return requestDelay;
    }

    public AvatarTaskApm getAvatarTaskApm() {
        return avatarTaskApm;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public boolean isDownFailed() {
        return downFailed;
    }

    public void setDownFailed(boolean downFailed) {
        this.downFailed = downFailed;
    }
}

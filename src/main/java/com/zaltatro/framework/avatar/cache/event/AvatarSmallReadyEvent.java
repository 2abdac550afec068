/*
 * Event posted on EventBus when a notifying small-avatar download ends. It holds the file path on
 * success or an empty string on failure, plus the task's request delay info and APM record.
 */
package com.zaltatro.framework.avatar.cache.event;

import com.zaltatro.common.network.RequestDelayInfo;
import com.zaltatro.framework.avatar.apm.AvatarTaskApm;

public class AvatarSmallReadyEvent {

    private RequestDelayInfo requestDelay;
    private String path;
    private AvatarTaskApm avatarTaskApm;

    public AvatarSmallReadyEvent(String path, RequestDelayInfo delay, AvatarTaskApm avatarTaskApm) {
        this.path = path;
        this.requestDelay = delay;
        this.avatarTaskApm = avatarTaskApm;
    }

    public String getPath() {
        return path;
    }

    public AvatarTaskApm getAvatarTaskApm() {
        return avatarTaskApm;
    }

    public RequestDelayInfo getRequestDelay() {
        return requestDelay;
    }

}

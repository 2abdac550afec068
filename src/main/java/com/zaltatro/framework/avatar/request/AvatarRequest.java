package com.zaltatro.framework.avatar.request;

import com.zaltatro.framework.avatar.task.AvatarRequestManager;

/**
 * Fetches an avatar task's avatars from the server into its container.
 */
public interface AvatarRequest {

    void execute(AvatarRequestManager.TaskContainer container) throws Exception;
}

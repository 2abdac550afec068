/*
 * Runs the online request for a task. None, Album and FullScreen covers all use
 * OnlineAvatarRequest, which fills the container's task.
 */
package com.zaltatro.framework.avatar.task.loader;

import com.zaltatro.framework.avatar.entity.AvatarTaskEntity;
import com.zaltatro.framework.avatar.task.AvatarRequestManager;
import com.zaltatro.framework.avatar.request.AvatarRequest;
import com.zaltatro.framework.avatar.request.OnlineAvatarRequest;

class RemoteAvatarLoader implements AvatarLoader
{
    @Override
    public void load(AvatarRequestManager.TaskContainer container) throws Exception {
        AvatarTaskEntity taskEntity = container.getTaskEntity();
        AvatarRequest request = pickRequest(taskEntity);
        // Exceptions from the request propagate to the caller, as the throws clause of load
        // allows.
        request.execute(container);
    }

    private AvatarRequest pickRequest(AvatarTaskEntity taskEntity) {
        AvatarRequest request;
        switch (taskEntity.getAvatarType()) {
            case None:
            case Album:
            case FullScreen:
                request = new OnlineAvatarRequest();
                break;
            default:
                // Any other cover type is rejected with IllegalArgumentException instead of being
                // skipped.
                throw new IllegalArgumentException("Not Support now");
        }
        return request;
    }
}

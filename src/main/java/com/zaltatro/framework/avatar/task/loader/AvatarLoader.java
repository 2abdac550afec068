package com.zaltatro.framework.avatar.task.loader;

import com.zaltatro.framework.avatar.task.AvatarRequestManager;

/**
 * Fills an avatar task's results, from disk or from the network.
 */
interface AvatarLoader {

    void load(AvatarRequestManager.TaskContainer container) throws Exception;
}

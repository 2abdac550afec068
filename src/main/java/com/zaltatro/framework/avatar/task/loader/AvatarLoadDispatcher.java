/*
 * Static entry points that create a fresh local or remote loader for each call and run it on the
 * given task container.
 */
package com.zaltatro.framework.avatar.task.loader;

import com.zaltatro.framework.avatar.task.AvatarRequestManager;

public class AvatarLoadDispatcher
{
    public static void loadLocal(AvatarRequestManager.TaskContainer container) throws Exception {
        AvatarLoader loader = new LocalAvatarLoader();
        loader.load(container);
    }

    public static void loadRemote(AvatarRequestManager.TaskContainer container) throws Exception {
        AvatarLoader loader = new RemoteAvatarLoader();
        loader.load(container);
    }
}

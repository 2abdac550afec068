package com.zaltatro.framework.service;

import com.zaltatro.common.headset.AbstractMediaButtonIntentReceiver;
import com.zaltatro.common.player.PlayerOwner;
import com.zaltatro.common.utils.DebugLog;

public class MediaButtonIntentReceiver extends AbstractMediaButtonIntentReceiver
{
  @Override
  protected boolean shouldHandleMessage(int msgType)
  {
    int currentOwner = PlayerOwner.getInstance().getCurrentOwner();
    PlayerOwner.getInstance();
    DebugLog.logInfo("xiankong", "currentOwner------" + PlayerOwner.ownerTypeName(currentOwner));
    return (((currentOwner == 2) || (currentOwner == 7)) && ((msgType == 1) || (msgType == 3)))
        || (currentOwner == 1) || (currentOwner == 0) || (currentOwner == 3) || (currentOwner == 4)
        || (currentOwner == 6) || (currentOwner == 5);
  }
}

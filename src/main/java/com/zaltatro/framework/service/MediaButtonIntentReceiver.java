/*
 * Decides, from the current player owner, whether a media-button message gets handled.
 */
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
    DebugLog.logInfo("xiankong", "currentOwner------" + PlayerOwner.ownerTypeName(currentOwner));
    // OWNER_KGRINGTONE and OWNER_KGRINGTONE_MAKE accept only toggle and pause. The FM, audio, KTV
    // listen, KTV record, MV and OWNER_KGFANXING owners accept every message type. Any other owner
    // is refused.
    return (((currentOwner == PlayerOwner.OWNER_KGRINGTONE) || (currentOwner == PlayerOwner.OWNER_KGRINGTONE_MAKE))
        && ((msgType == MSG_TOGGLE) || (msgType == MSG_PAUSE)))
        || (currentOwner == PlayerOwner.OWNER_KGFM) || (currentOwner == PlayerOwner.OWNER_KGAUDIO)
        || (currentOwner == PlayerOwner.OWNER_KGKTV_TING) || (currentOwner == PlayerOwner.OWNER_KGKTV_RECORD)
        || (currentOwner == PlayerOwner.OWNER_KGMV) || (currentOwner == PlayerOwner.OWNER_KGFANXING);
  }
}

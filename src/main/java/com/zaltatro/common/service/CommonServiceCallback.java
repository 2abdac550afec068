/*
 * Takes callbacks from the common service and hands them to this process. Instance codes go to
 * PlayControl, and status codes are posted on the default EventBus wrapped in UnicomStatusHolder.
 */
package com.zaltatro.common.service;

import com.zaltatro.common.business.unicom.entity.UnicomStatusHolder;
import com.zaltatro.common.player.PlayControl;

import de.greenrobot.event.EventBus;

public class CommonServiceCallback extends CommonCallback.CommonCallbackStub
{
  @Override
  public void onInstanceCode(int code) {
    // Exceptions are caught and printed, so a failing listener does not throw back through the
    // callback.
    try {
      PlayControl.getInstance().notifyMembers(code);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onSourceChanged(String sourceName)
  {
  }

  @Override
  public void onStatusChanged(int status)
  {
    try {
      EventBus.getDefault().post(new UnicomStatusHolder(status));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}

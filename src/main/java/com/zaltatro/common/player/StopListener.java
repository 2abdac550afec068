/*
 * Implemented by components PlayControl can ask to stop; onStopRequested receives that
 * PlayControl.
 */
package com.zaltatro.common.player;

public interface StopListener 
{
public void onStopRequested(PlayControl from);
//在该listener应该释放掉被其他的业务释放掉的资源
}

package com.zaltatro.common.player.control;

/**
 * 播放器回调
 *
 */
public interface PlayerCallback extends PlayerEventObserver {
}

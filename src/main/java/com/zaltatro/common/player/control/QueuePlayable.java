package com.zaltatro.common.player.control;

/**
 * 
 * 支持队列播放的播放器
 * 
 */
public interface QueuePlayable extends PlayerEventObserver {
}

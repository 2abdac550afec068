package com.zaltatro.common.player.control;

import com.zaltatro.common.player.StopListener;

/**
 * 播放器预监听对象
 *
 */
public interface PlayerEventObserver extends StopListener {

}

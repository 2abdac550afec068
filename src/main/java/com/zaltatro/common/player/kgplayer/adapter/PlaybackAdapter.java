package com.zaltatro.common.player.kgplayer.adapter;

/**
 * How a player manager reaches its player: directly on the engine, or through the proxy.
 */
public interface PlaybackAdapter {
}

package com.zaltatro.common.player.kgplayer.adapter;

import com.zaltatro.common.player.kgplayer.PlayerBase;

/**
 * Drives a player through the proxy (a player whose source is still open).
 */
public class ProxyPlayerAdapter implements PlaybackAdapter {

    private final PlayerBase player;

    public ProxyPlayerAdapter(PlayerBase player) {
        this.player = player;
    }
}

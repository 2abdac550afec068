package com.zaltatro.common.player.kgplayer.adapter;

import com.zaltatro.common.player.kgplayer.KGPlayerEngine;

/**
 * Drives the engine itself (a player whose source has ended).
 */
public class DirectPlayerAdapter implements PlaybackAdapter {

    private final KGPlayerEngine engine;

    public DirectPlayerAdapter(KGPlayerEngine engine) {
        this.engine = engine;
    }
}

package com.zaltatro.common.player.kgplayer;

/**
 * A player on the native engine, as the proxy adapter drives it.
 */
public abstract class PlayerBase extends KGPlayer {
}

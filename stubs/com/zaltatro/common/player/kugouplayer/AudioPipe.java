package com.zaltatro.common.player.kugouplayer;

/**
 * Stand-in for the native recorder's audio pipe (where recorded audio is sent). Only handed on.
 */
public class AudioPipe {
}

package com.zaltatro.common.player.kugouplayer.effect;

/**
 * Stand-in for an effect of the native player and recorder engine, which is not shipped here. The
 * players are handed it as a whole (KGPlayer.applyEffect, RecordController.addEffect); it carries
 * no settings of its own.
 */
public class AudioEffect {
}

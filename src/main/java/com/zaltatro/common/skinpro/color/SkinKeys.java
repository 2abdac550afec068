package com.zaltatro.common.skinpro.color;

/**
 * Switches a skin package may turn on (bool resources "skin_switch_a", "skin_switch_b").
 */
public enum SkinKeys {
    A,
    B
}

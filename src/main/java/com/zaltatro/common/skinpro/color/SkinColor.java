package com.zaltatro.common.skinpro.color;

/**
 * Skin elements that have a light and a deep form.
 */
public enum SkinColor {
    LOADING
}

/*
 * Player view modes; PlayerState.viewMode starts at Normal.
 */
package com.zaltatro.android.app.player.view;

public enum PlayerViewMode {
    Normal,
    Radio,
    KuqunMode
}

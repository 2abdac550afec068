package com.zaltatro.common.push.connection;

/**
 * Told when the screen turns on or off (the long connection adapts its keep-alive).
 */
public interface ScreenListener {

    void onScreenChanged(boolean screenOn);
}

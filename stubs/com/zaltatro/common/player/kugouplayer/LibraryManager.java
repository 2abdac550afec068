package com.zaltatro.common.player.kugouplayer;

/**
 * Stand-in for the loader of the native player and recorder library. That library is not shipped
 * here, so loading reports failure and callers keep to their Java paths.
 */
public class LibraryManager {

    public static boolean loadLibrary() {
        return false;
    }
}

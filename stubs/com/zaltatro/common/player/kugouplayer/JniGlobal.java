package com.zaltatro.common.player.kugouplayer;

/**
 * Stand-in for the native library's global entry points. The native code is not shipped, so a
 * call ends in UnsatisfiedLinkError, as on a device where the library failed to load.
 */
public class JniGlobal {

    public static native void makeNativeCrash(Object arg);
}

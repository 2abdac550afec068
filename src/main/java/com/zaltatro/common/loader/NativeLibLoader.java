package com.zaltatro.common.loader;

import android.content.Context;

/**
 * Loads one of the app's native libraries by name (lib<name>.so); throws UnsatisfiedLinkError when
 * the library isn't there.
 */
public class NativeLibLoader {

    public static void load(Context context, String name) {
        System.loadLibrary(name);
    }
}

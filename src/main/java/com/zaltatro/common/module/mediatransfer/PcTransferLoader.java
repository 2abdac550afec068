/*
 * Builds the PC transfer implementation by reflection from its class name, passing the Context to
 * its declared constructor.
 */
package com.zaltatro.common.module.mediatransfer;

import android.content.Context;

import java.lang.reflect.Constructor;

public class PcTransferLoader {

    public static PcTransferApi createPcTransferManager(Context context) {
        PcTransferApi pcTransferManager = null;
        try {
            Class<?> clz = Class.forName("com.zaltatro.android.mediatransfer.pctransfer.PcTransferManager");
            Class<?>[] types = new Class<?>[]{Context.class};
            Object[] arg = new Object[]{context};

            Constructor<?> constructor = clz.getDeclaredConstructor(types);
            constructor.setAccessible(true);
            // setAccessible above allows a non-public constructor. Any failure, such as a missing
            // class or a failed cast, is printed and leaves the result null, and each call builds
            // a new instance.
            pcTransferManager = (PcTransferApi) constructor.newInstance(arg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pcTransferManager;
    }

}

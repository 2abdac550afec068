/*
 * Stand-in for the support library's module dex loader (com.zaltatro.android.support.dexload), which
 * isn't part of this source. No module jar ships with the app here, so a load looks for the module's
 * jar in the app's files and reports what it found; it loads no code.
 */
package com.zaltatro.android.support.dexload;

import android.content.Context;

import com.zaltatro.common.dex.DexLoadReporter;

import java.io.File;

public class DexLoadManager {

    /** The modules whose names common.dex.DexLoader asks for, upper-cased. */
    public enum Module {
        ANDROIDFANXING, ANDROIDKTV, MODULEGAME, KUGOU2RD, KUGOU2RD1, KUGOU2RD2, MODULEDLNA, MODULEFM,
        MODULERINGTONE, MODULETRANSFER, MODULENETWORKTEST, CMMUSIC_LIGHTWEIGHT_1_7_2, KARAOKE_MEDIA,
        ALIPAYSDK, ALIPAYSECSDK, ALIPAYUTDID, UPPAYASSISTEX, UPPAYPLUGINEX, WANDOUJIAUPGRADESDK, OPEN_SDK,
        WEIBOSDKOPENAPI, WEIBOSDKCORE
    }

    public static DexLoadReporter loadDex(Context context, Module module) {
        DexLoadReporter reporter = new DexLoadReporter();
        File jar = new File(new File(context.getFilesDir(), "dex"), module.name().toLowerCase() + ".jar");
        reporter.dexName = jar.getName();
        reporter.dexLoadSuccess = false;
        reporter.errorInfo = jar.exists() ? "module jars are not loaded here: " + jar
                : "module jar not found: " + jar;
        return reporter;
    }
}

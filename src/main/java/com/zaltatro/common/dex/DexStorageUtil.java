/*
 * Reads the size of the internal data partition through StatFs and reports it in KB, returning 0
 * when the query fails. disableDexLoadFlags turns off six module flags in both DexLoadPrefs files,
 * the forced-load one and the optional-use one.
 */
package com.zaltatro.common.dex;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;

import net.jaltador.small.PluginApp;

import java.io.File;

public class DexStorageUtil  {

    private static String dexTag = "DEX";

    /**
     * 获取系统剩余空间 单位：KB
     */
    public static long getAvailableSystemSizeKb() {
        long availableSize = 0;
        try {
            File root = Environment.getDataDirectory();
            StatFs sf = new StatFs(root.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();

            Log.d("readSystemSize", "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:" + blockSize * blockCount / 1024 + "KB");
            Log.d("readSystemSize", "可用的block数目：:" + availCount + ",可用大小:" + availCount * blockSize / 1024 + "KB");

            // Bytes divided by 1024 and truncated: 1000 available blocks of 4096 bytes give 4000
            // KB.
            availableSize = availCount * blockSize / 1024;
        } catch (Exception e) {
        }

        return availableSize;
    }

    /**
     * 获取系统总空间 单位：KB
     */
    public static long getTotalSystemSizeKb() {
        long availableSize = 0;
        try {
            File root = Environment.getDataDirectory();
            StatFs sf = new StatFs(root.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();

            Log.d("readSystemSize", "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:" + blockSize * blockCount / 1024 + "KB");
            Log.d("readSystemSize", "可用的block数目：:" + availCount + ",可用大小:" + availCount * blockSize / 1024 + "KB");

            // Same computation as getAvailableSystemSizeKb but over all blocks, not only available
            // ones.
            availableSize = blockSize * blockCount / 1024;
        } catch (Exception e) {
        }

        return availableSize;
    }

    /**
     * Writes false for the same six keys into each file; every saveFlag commits on its own, so
     * this makes twelve synchronous writes and ignores their results.
     */
    public static void disableDexLoadFlags() {         // 强制加载
        DexLoadPrefs.getForceDexLoadPrefs(KGCommonApplication.getAppContext()).saveFlag("androidfanxing",false);
        DexLoadPrefs.getForceDexLoadPrefs(KGCommonApplication.getAppContext()).saveFlag(PluginApp.MODULEGAME.getPluginName(),false);
        DexLoadPrefs.getForceDexLoadPrefs(KGCommonApplication.getAppContext()).saveFlag("androidktv",false);
        DexLoadPrefs.getForceDexLoadPrefs(KGCommonApplication.getAppContext()).saveFlag("modulefm",false);
        DexLoadPrefs.getForceDexLoadPrefs(KGCommonApplication.getAppContext()).saveFlag("moduleringtone",false);
        DexLoadPrefs.getForceDexLoadPrefs(KGCommonApplication.getAppContext()).saveFlag("moduletransfer",false);
        // 可选使用
        DexLoadPrefs.getSupportDexLoadPrefs(KGCommonApplication.getAppContext()).saveFlag("androidfanxing",false);
        DexLoadPrefs.getSupportDexLoadPrefs(KGCommonApplication.getAppContext()).saveFlag(PluginApp.MODULEGAME.getPluginName(),false);
        DexLoadPrefs.getSupportDexLoadPrefs(KGCommonApplication.getAppContext()).saveFlag("androidktv",false);
        DexLoadPrefs.getSupportDexLoadPrefs(KGCommonApplication.getAppContext()).saveFlag("modulefm",false);
        DexLoadPrefs.getSupportDexLoadPrefs(KGCommonApplication.getAppContext()).saveFlag("moduleringtone",false);
        DexLoadPrefs.getSupportDexLoadPrefs(KGCommonApplication.getAppContext()).saveFlag("moduletransfer",false);
    }


}

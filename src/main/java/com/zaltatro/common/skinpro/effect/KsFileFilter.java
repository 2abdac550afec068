/*
 * Acts as a FilenameFilter that accepts only names ending in ".ks", so passing it to File.list or
 * File.listFiles keeps just the skin files.
 */
package com.zaltatro.common.skinpro.effect;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 自定义FilenameFilter，用于识别皮肤文件(.ks)和非皮肤文件
 */
public class KsFileFilter implements FilenameFilter {
    /**
     * 判断是否为皮肤文件
     */
    public boolean isKsFile(String fileName) {
        // Lowercasing first means "Blue.KS" matches as well as "blue.ks".
        if (fileName.toLowerCase().endsWith(".ks")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return isKsFile(filename);
    }
}

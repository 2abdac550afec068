package net.jaltador.small.internal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.jaltador.small.Small;

import java.io.File;

/**
 * Reads the package a plugin file (an APK packed as lib<name>.so) declares.
 */
public class BundleParser {
    private final PackageInfo packageInfo;

    private BundleParser(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    /**
     * The parser of file, or null when there is no such file or it holds no package of the
     * given name.
     */
    public static BundleParser parse(File file, String packageName) {
        if (file == null || !file.isFile()) {
            return null;
        }
        PackageInfo info = Small.getContext().getPackageManager()
                .getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (info == null || (packageName != null && !packageName.equals(info.packageName))) {
            return null;
        }
        return new BundleParser(info);
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }
}

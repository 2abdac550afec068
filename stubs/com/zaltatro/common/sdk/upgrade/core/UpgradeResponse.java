/*
 * Stand-in for the partner market's upgrade SDK (answer of an upgrade check): the newest version
 * the market knows and the size of its APK. The stand-in market offers whole APKs only, no patch.
 */
package com.zaltatro.common.sdk.upgrade.core;

public class UpgradeResponse {

    private final long versionCode;
    private final long fileSize;
    private final boolean forceUpdate;

    UpgradeResponse(long versionCode, long fileSize, boolean forceUpdate) {
        this.versionCode = versionCode;
        this.fileSize = fileSize;
        this.forceUpdate = forceUpdate;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public long getFileSize() {
        return fileSize;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean hasPatchUpdate() {
        return false;
    }

    public long getFullSize() {
        return fileSize;
    }

    public long getPatchSize() {
        return fileSize;
    }
}

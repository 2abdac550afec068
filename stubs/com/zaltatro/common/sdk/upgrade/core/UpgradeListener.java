/*
 * Stand-in for the partner market's upgrade SDK (listener of the upgrade check): told the answer
 * of each check, or null when the market couldn't be asked.
 */
package com.zaltatro.common.sdk.upgrade.core;

public interface UpgradeListener {

    void onResponse(UpgradeResponse response);
}

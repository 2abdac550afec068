/*
 * Single entry point to the upgrade SDK. getInstance lazily creates one UpgradeManager holding
 * UpgradeSdk's instance, and init, checkUpgrade and setUpgradeCallback pass straight through to
 * it. setUpgradeCallback hands over the callback's listener, so results reach
 * UpgradeCallback.onResult.
 */
package com.zaltatro.common.upgrade.api;

import android.content.Context;

import com.zaltatro.common.sdk.SdkChecks;
import com.zaltatro.common.sdk.upgrade.core.UpgradeSdk;

public class UpgradeManager {

	static {
		SdkChecks.loadWandoujiaJar();
	}

	private static UpgradeManager instance;

	private UpgradeSdk sdk = UpgradeSdk.getInstance();

	private UpgradeManager() {
	}

	public static UpgradeManager getInstance() {
		if (instance == null) {
			instance = new UpgradeManager();
		}
		return instance;
	}

	public void init(Context context, String channelID, String authKey) {
		sdk.init(context, channelID, authKey);
	}

	public void checkUpgrade() {
		sdk.checkUpgrade();
	}

	public void setUpgradeCallback(UpgradeCallback callback) {
		sdk.setUpgradeListener(callback.getUpgradeListener());
	}

}

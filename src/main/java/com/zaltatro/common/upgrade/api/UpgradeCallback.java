/*
 * Adapts the SDK's UpgradeListener to a single onResult callback. Subclasses implement onResult,
 * and UpgradeManager.setUpgradeCallback registers the listener from getUpgradeListener. A null
 * response reaches onResult as null info.
 */
package com.zaltatro.common.upgrade.api;

import com.zaltatro.common.sdk.SdkChecks;
import com.zaltatro.common.sdk.upgrade.core.UpgradeListener;
import com.zaltatro.common.sdk.upgrade.core.UpgradeResponse;

public abstract class UpgradeCallback {

	static {
		SdkChecks.loadWandoujiaJar();
	}

	private UpgradeListener upgradeListener = new UpgradeListener() {

		@Override
		public void onResponse(UpgradeResponse response) {
			UpgradeInfo info = null;
			if (response != null) {
				info = new UpgradeInfo(response);
			}
			UpgradeCallback.this.onResult(info);
		}

	};

	public UpgradeListener getUpgradeListener() {
		return upgradeListener;
	}

	public abstract void onResult(UpgradeInfo info);

}

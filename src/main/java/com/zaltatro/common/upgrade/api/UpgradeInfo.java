/*
 * Read-only view of an UpgradeResponse whose getters each delegate to the wrapped response; the
 * static block runs SdkChecks.loadWandoujiaJar when the class is first initialized.
 */
package com.zaltatro.common.upgrade.api;

import com.zaltatro.common.sdk.SdkChecks;
import com.zaltatro.common.sdk.upgrade.core.UpgradeResponse;

public class UpgradeInfo {

	static {
		SdkChecks.loadWandoujiaJar();
	}

	private UpgradeResponse response;

	/**
	 * UpgradeCallback builds this only for a non-null response, which every getter relies on.
	 */
	public UpgradeInfo(UpgradeResponse response) {
        this.response = response;
    }

	public long getVersionCode() {
		return response.getVersionCode();
	}

	public long getFileSize() {
		return response.getFileSize();
	}

	public boolean isForceUpdate() {
		return response.isForceUpdate();
	}

	public boolean hasPatchUpdate() {
		return response.hasPatchUpdate();
	}

	public long getFullSize() {
		return response.getFullSize();
	}

	public long getPatchSize() {
		return response.getPatchSize();
	}
}

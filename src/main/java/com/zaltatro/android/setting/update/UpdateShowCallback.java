/*
 * Hook that UpdateChecker runs on the main thread before its update dialogs appear.
 */
package com.zaltatro.android.setting.update;

public interface UpdateShowCallback {
	public void onBeforeShow();
}

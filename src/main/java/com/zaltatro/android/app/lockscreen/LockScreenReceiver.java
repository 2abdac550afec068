/*
 * Broadcast receiver holding a LockScreenListener reference, whose interface declares no methods
 * and whose onReceive body is empty.
 */
package com.zaltatro.android.app.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LockScreenReceiver extends BroadcastReceiver {

	public interface LockScreenListener {

	}

	private LockScreenListener listener = null;

	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

package com.zaltatro.common.sdk.weibo.api;

import android.app.Activity;

/**
 * A Weibo share that runs in an activity.
 */
public class ShareActivityBase {

	protected final Activity activity;

	public ShareActivityBase(Activity activity) {
		this.activity = activity;
	}
}

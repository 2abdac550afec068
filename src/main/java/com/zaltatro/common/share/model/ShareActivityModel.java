/*
 * Exposes ShareActivityBase in this package, built from the hosting Activity.
 */
package com.zaltatro.common.share.model;

import android.app.Activity;

import com.zaltatro.common.sdk.weibo.api.ShareActivityBase;

public class ShareActivityModel extends ShareActivityBase {

	public ShareActivityModel(Activity activity) {
		super(activity);
	}
}

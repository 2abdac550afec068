/*
 * Event carrying the activity, forbidden type and request name for a forbidden-tips display; the
 * public fields are set in the constructor.
 */
package com.zaltatro.common.network.chinaip;

import android.app.Activity;

public class ForbiddenTipsEvent {

	public Activity activity;

	public int type;

	public String requestName;

	public ForbiddenTipsEvent(Activity activity, int type,String requestName) {
		this.activity = activity;
		this.type = type;
		this.requestName = requestName;
	}
}

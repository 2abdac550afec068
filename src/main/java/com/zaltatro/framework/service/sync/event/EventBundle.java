/*
 * Carries the Bundle given to dispatch to each listener in a final field.
 */
package com.zaltatro.framework.service.sync.event;

import android.os.Bundle;

public class EventBundle {
	public final Bundle bundle;

	public EventBundle(final Bundle bundle) {
		this.bundle= bundle;
	}
}

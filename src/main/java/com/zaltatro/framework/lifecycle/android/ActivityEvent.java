package com.zaltatro.framework.lifecycle.android;

/**
 * An activity's lifecycle callbacks, in order.
 */
public enum ActivityEvent {
	CREATE, START, RESUME, PAUSE, STOP, DESTROY
}

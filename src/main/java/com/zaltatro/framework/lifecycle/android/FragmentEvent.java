package com.zaltatro.framework.lifecycle.android;

/**
 * A fragment's lifecycle callbacks, in order.
 */
public enum FragmentEvent {
	ATTACH, CREATE, CREATE_VIEW, START, RESUME, PAUSE, STOP, DESTROY_VIEW, DESTROY, DETACH
}

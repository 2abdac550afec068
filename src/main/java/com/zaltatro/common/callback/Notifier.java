/*
 * Single-method callback interface for signalling that an event happened, with no arguments.
 */
package com.zaltatro.common.callback;

public interface Notifier {
	void notifyEvent();
}

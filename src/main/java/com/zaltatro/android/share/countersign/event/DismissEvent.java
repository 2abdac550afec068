package com.zaltatro.android.share.countersign.event;

/**
 * Posted on the EventBus when the share panel or the share-code dialog closes; the share-code
 * screen finishes on it.
 */
public class DismissEvent {
}

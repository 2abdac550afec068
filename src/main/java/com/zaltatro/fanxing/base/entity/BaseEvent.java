package com.zaltatro.fanxing.base.entity;

/**
 * Marks an object posted on the event bus.
 */
public interface BaseEvent {
}

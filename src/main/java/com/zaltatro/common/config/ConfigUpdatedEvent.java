package com.zaltatro.common.config;

/**
 * Posted (sticky) on the EventBus after ConfigUpdater saved and reloaded a newer config.
 */
public class ConfigUpdatedEvent {
}

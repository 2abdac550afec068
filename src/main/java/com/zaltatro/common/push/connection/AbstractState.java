package com.zaltatro.common.push.connection;

/**
 * Base of the connection states and events.
 */
public abstract class AbstractState implements ConnectionState2 {
}

package org.a;

/**
 * Stand-in for the WebSocket library that the long push connection imports under obfuscated
 * names: one open WebSocket connection, as handed to the pong callback.
 */
public interface a_2 {
}

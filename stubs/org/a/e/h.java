package org.a.e;

/**
 * Stand-in (WebSocket library): the server's answer to the opening handshake.
 */
public interface h {

    /**
     * The status line's message, e.g. "Switching Protocols".
     */
    String a();
}

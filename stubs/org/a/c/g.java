package org.a.c;

/**
 * Stand-in (WebSocket library): sending on a connection that is not open.
 */
public class g extends RuntimeException {
    public g() {
        super("websocket not connected");
    }
}

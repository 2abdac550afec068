package org.a.c;

/**
 * Stand-in (WebSocket library): a frame's data is not valid.
 */
public class b extends Exception {
    public b(String message) {
        super(message);
    }
}

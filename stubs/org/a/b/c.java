package org.a.b;

/**
 * Stand-in (WebSocket library): the protocol draft a client speaks, RFC 6455.
 */
public class c {
}

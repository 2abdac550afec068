package org.a.d;

import java.nio.ByteBuffer;

/**
 * Stand-in (WebSocket library): one frame, with its opcode and payload.
 */
public interface d {

    enum a {
        CONTINUOUS(0), TEXT(1), BINARY(2), CLOSING(8), PING(9), PONG(10);

        public final int code;

        a(int code) {
            this.code = code;
        }

        public static a of(int code) {
            for (a op : values()) {
                if (op.code == code) {
                    return op;
                }
            }
            return null;
        }
    }

    a b();

    ByteBuffer c();
}

package org.a.d;

import java.nio.ByteBuffer;

/**
 * Stand-in (WebSocket library): a frame built by the sender.
 */
public class e implements d {

    private final d.a opcode;
    private ByteBuffer payload = ByteBuffer.allocate(0);
    private boolean fin = true;
    private boolean masked = true;

    public e(d.a opcode) {
        this.opcode = opcode;
    }

    /**
     * Sets the payload; a control frame carries at most 125 bytes.
     */
    public void a(ByteBuffer data) throws org.a.c.b {
        if (opcode.code >= 8 && data.remaining() > 125) {
            throw new org.a.c.b("control frame payload longer than 125 bytes");
        }
        payload = data;
    }

    /** Marks the frame final (the client sends whole frames only). */
    public void a(boolean fin) {
        this.fin = fin;
    }

    /** Marks the frame to be masked (the client masks every frame). */
    public void b(boolean masked) {
        this.masked = masked;
    }

    @Override
    public d.a b() {
        return opcode;
    }

    @Override
    public ByteBuffer c() {
        return payload;
    }
}

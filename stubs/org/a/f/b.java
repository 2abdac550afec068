package org.a.f;

import java.nio.charset.Charset;

/**
 * Stand-in (WebSocket library): charset helpers.
 */
public class b {

    public static byte[] a(String s) {
        return s.getBytes(Charset.forName("UTF-8"));
    }
}

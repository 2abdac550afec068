package com.jcraft.jzlib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * zlib (deflate) for the statistics bodies, on the jzlib library's streams.
 */
public class DataZipUtil {

    /** Compresses data at a zlib level (-1 for the default). */
    public static byte[] zip(byte[] data, int level) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DeflaterOutputStream zip = new DeflaterOutputStream(out, new Deflater(level));
        zip.write(data);
        zip.close();
        return out.toByteArray();
    }

    public static byte[] unZip(byte[] data) throws IOException {
        InflaterInputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}

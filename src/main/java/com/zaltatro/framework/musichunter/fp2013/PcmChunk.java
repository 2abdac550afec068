/*
 * Pairs a PCM byte buffer with its valid length; PcmQueue uses a null buffer with length 0 as its
 * end marker.
 */
package com.zaltatro.framework.musichunter.fp2013;

public class PcmChunk {
    private byte[] data;
    private int length;

    public PcmChunk(byte[] data, int len) {
        this.data = data;
        this.length = len;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }
}

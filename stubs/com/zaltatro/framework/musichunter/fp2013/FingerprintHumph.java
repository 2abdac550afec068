/*
 * Stand-in for the native humming fingerprint engine (libfingerprinthumph), which can't be had.
 * Plain Java: 16 kHz 16-bit mono pcm is cut into 40 ms frames every 20 ms, and each frame's pitch
 * is found by normalized autocorrelation (80..1000 Hz). One byte per frame: the pitch in half
 * semitones (2 * MIDI note), or 0 where the frame is silent or unvoiced.
 */
package com.zaltatro.framework.musichunter.fp2013;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class FingerprintHumph {

	public static final int SAMPLE_RATE = 16000;
	public static final int FRAME = 640;
	public static final int HOP = 320;
	private static final int MIN_LAG = SAMPLE_RATE / 1000;
	private static final int MAX_LAG = SAMPLE_RATE / 80;
	private static final double MIN_RMS = 300;
	private static final double MIN_CORRELATION = 0.6;

	private static final AtomicLong nextHandle = new AtomicLong(1);
	private static final Map<Long, short[]> states = new HashMap<Long, short[]>();

	public long fingerprintInit() {
		long handle = nextHandle.getAndIncrement();
		synchronized (states) {
			states.put(handle, new short[0]);
		}
		return handle;
	}

	public void fingerprintFree(long handle) {
		synchronized (states) {
			states.remove(handle);
		}
	}

	/**
	 * Adds pcm (16-bit little endian) to the stream of this handle and writes one pitch byte per
	 * frame that is now complete into out.
	 *
	 * @return {1, bytes written} when frames were written, {0, 0} when none was complete, {-1, 0}
	 *         for an unknown handle
	 */
	public int[] fingerprintHumph(long handle, byte[] pcm, byte[] out, boolean isEndOfFile) {
		short[] head;
		synchronized (states) {
			head = states.get(handle);
		}
		if (head == null) {
			return new int[] { -1, 0 };
		}
		short[] all = Fingerprint2013.append(head, pcm);
		int written = 0;
		int pos = 0;
		while (pos + FRAME + MAX_LAG <= all.length && written < out.length) {
			out[written++] = (byte) pitchCode(all, pos);
			pos += HOP;
		}
		short[] rest = new short[isEndOfFile ? 0 : all.length - pos];
		System.arraycopy(all, pos, rest, 0, rest.length);
		synchronized (states) {
			if (states.containsKey(handle)) {
				states.put(handle, rest);
			}
		}
		return written > 0 ? new int[] { 1, written } : new int[] { 0, 0 };
	}

	private static int pitchCode(short[] s, int pos) {
		double energy = 0;
		for (int i = 0; i < FRAME; i++) {
			energy += (double) s[pos + i] * s[pos + i];
		}
		if (Math.sqrt(energy / FRAME) < MIN_RMS) {
			return 0;
		}
		int bestLag = 0;
		double best = 0;
		double[] corr = new double[MAX_LAG + 1];
		for (int lag = MIN_LAG; lag <= MAX_LAG; lag++) {
			double c = 0, e2 = 0;
			for (int i = 0; i < FRAME; i++) {
				c += (double) s[pos + i] * s[pos + i + lag];
				e2 += (double) s[pos + i + lag] * s[pos + i + lag];
			}
			corr[lag] = e2 > 0 ? c / Math.sqrt(energy * e2) : 0;
		}
		// the first lag whose correlation comes near the highest one, so octaves below are skipped
		double max = 0;
		for (int lag = MIN_LAG; lag <= MAX_LAG; lag++) {
			max = Math.max(max, corr[lag]);
		}
		for (int lag = MIN_LAG + 1; lag < MAX_LAG; lag++) {
			if (corr[lag] >= 0.9 * max && corr[lag] >= corr[lag - 1] && corr[lag] >= corr[lag + 1]) {
				bestLag = lag;
				best = corr[lag];
				break;
			}
		}
		if (bestLag == 0 || best < MIN_CORRELATION) {
			return 0;
		}
		double hz = (double) SAMPLE_RATE / bestLag;
		double midi = 69 + 12 * Math.log(hz / 440.0) / Math.log(2);
		return (int) Math.max(1, Math.min(255, Math.round(2 * midi)));
	}
}

/*
 * Stand-in for the native song fingerprint engine (libfingerprint2013), which can't be had.
 * Plain Java: 8 kHz 16-bit mono pcm is cut into 1024-sample frames every 32 samples, each frame's
 * spectrum is split into 33 log-spaced bands between 300 and 3000 Hz, and the signs of the (log)
 * energy differences (between bands, then between frames) give one 32-bit code per frame.
 */
package com.zaltatro.framework.musichunter.fp2013;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Fingerprint2013 {

	public static final int SAMPLE_RATE = 8000;
	public static final int FRAME = 1024;
	public static final int HOP = 32;
	private static final int BANDS = 33;
	private static final double LOW_HZ = 300, HIGH_HZ = 3000;
	/** Band energies are compared in log10 over this floor, so near-silent bands give 0 bits. */
	private static final double ENERGY_FLOOR = 1e8;
	private static final double MIN_CHANGE = 0.05;

	private static final AtomicLong nextHandle = new AtomicLong(1);
	private static final Map<Long, State> states = new HashMap<Long, State>();
	private static final int[] bandEdges = new int[BANDS + 1];
	private static final double[] window = new double[FRAME];

	static {
		for (int i = 0; i <= BANDS; i++) {
			double hz = LOW_HZ * Math.pow(HIGH_HZ / LOW_HZ, (double) i / BANDS);
			bandEdges[i] = (int) Math.round(hz * FRAME / SAMPLE_RATE);
		}
		for (int i = 0; i < FRAME; i++) {
			window[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (FRAME - 1));
		}
	}

	private static class State {
		short[] samples = new short[0];
		double[] lastEnergy;
	}

	/** The engine is plain Java here, so it always loads. */
	public static boolean loadOK() {
		return true;
	}

	public long queryFingerprintXiaokongInitIntime() {
		long handle = nextHandle.getAndIncrement();
		synchronized (states) {
			states.put(handle, new State());
		}
		return handle;
	}

	public void queryFingerprintXiaokongFree(long handle) {
		synchronized (states) {
			states.remove(handle);
		}
	}

	/**
	 * Adds pcm (16-bit little endian) to the stream of this handle and writes the codes of every
	 * frame that is now complete into out, 4 bytes big endian each.
	 *
	 * @return {1, bytes written} when codes were written, {0, 0} when the pcm completed no frame,
	 *         {-1, 0} for an unknown handle
	 */
	public int[] queryFingerprintXiaokong(long handle, byte[] pcm, byte[] out, boolean isEndOfFile) {
		State state;
		synchronized (states) {
			state = states.get(handle);
		}
		if (state == null) {
			return new int[] { -1, 0 };
		}
		short[] all = append(state.samples, pcm);
		int written = 0;
		int pos = 0;
		double[] re = new double[FRAME];
		double[] im = new double[FRAME];
		while (pos + FRAME <= all.length && written + 4 <= out.length) {
			for (int i = 0; i < FRAME; i++) {
				re[i] = all[pos + i] * window[i];
				im[i] = 0;
			}
			fft(re, im);
			double[] energy = new double[BANDS];
			for (int b = 0; b < BANDS; b++) {
				double e = 0;
				for (int k = bandEdges[b]; k < bandEdges[b + 1]; k++) {
					e += re[k] * re[k] + im[k] * im[k];
				}
				energy[b] = Math.log10(e + ENERGY_FLOOR);
			}
			if (state.lastEnergy != null) {
				int code = 0;
				for (int b = 0; b < BANDS - 1; b++) {
					double d = (energy[b] - energy[b + 1]) - (state.lastEnergy[b] - state.lastEnergy[b + 1]);
					if (d > MIN_CHANGE) {
						code |= 1 << b;
					}
				}
				out[written++] = (byte) (code >>> 24);
				out[written++] = (byte) (code >>> 16);
				out[written++] = (byte) (code >>> 8);
				out[written++] = (byte) code;
			}
			state.lastEnergy = energy;
			pos += HOP;
		}
		state.samples = new short[all.length - pos];
		System.arraycopy(all, pos, state.samples, 0, state.samples.length);
		if (isEndOfFile) {
			state.samples = new short[0];
			state.lastEnergy = null;
		}
		return written > 0 ? new int[] { 1, written } : new int[] { 0, 0 };
	}

	static short[] append(short[] head, byte[] pcm) {
		int n = pcm == null ? 0 : pcm.length / 2;
		short[] all = new short[head.length + n];
		System.arraycopy(head, 0, all, 0, head.length);
		for (int i = 0; i < n; i++) {
			all[head.length + i] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
		}
		return all;
	}

	/** In-place radix-2 FFT; the length is a power of two. */
	static void fft(double[] re, double[] im) {
		int n = re.length;
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1) {
				j ^= bit;
			}
			j ^= bit;
			if (i < j) {
				double t = re[i];
				re[i] = re[j];
				re[j] = t;
				t = im[i];
				im[i] = im[j];
				im[j] = t;
			}
		}
		for (int len = 2; len <= n; len <<= 1) {
			double ang = -2 * Math.PI / len;
			double wr = Math.cos(ang), wi = Math.sin(ang);
			for (int i = 0; i < n; i += len) {
				double cr = 1, ci = 0;
				for (int k = 0; k < len / 2; k++) {
					int a = i + k, b = i + k + len / 2;
					double xr = re[b] * cr - im[b] * ci;
					double xi = re[b] * ci + im[b] * cr;
					re[b] = re[a] - xr;
					im[b] = im[a] - xi;
					re[a] += xr;
					im[a] += xi;
					double t = cr * wr - ci * wi;
					ci = cr * wi + ci * wr;
					cr = t;
				}
			}
		}
	}
}

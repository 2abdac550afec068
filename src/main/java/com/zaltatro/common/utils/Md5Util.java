/*
 * Computes lowercase hex MD5 strings for files or streams. The singleton path uses a static
 * MessageDigest created by getInstance and a static stopped flag that is checked after each 1 KB
 * chunk, so setStopped(true) cancels a running hash. hashFile clears that flag before it starts.
 * The static hashFileWith and hashStreamWith use a digest the caller supplies and ignore the flag.
 * getInstance must run before hashStream, since that is where the shared digest is created.
 */
package com.zaltatro.common.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	private static Md5Util instance = null;
	private static MessageDigest digest = null;
	private static boolean stopped;
	/**
	 * toHex takes each byte's high nibble, then its low nibble, from this table: 0xA7 becomes
	 * "a7".
	 */
	private static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * singleton
	 */
	public synchronized static Md5Util getInstance() {
		// If MD5 is unavailable the digest stays null; hashStream then throws a
		// NullPointerException inside its try block and returns null.
		if (instance == null) {
			instance = new Md5Util();
		}
		if (digest == null) {
			try {
				digest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				DebugLog.logDebug("test", e.toString());
			}
		}

		return instance;
	}

	/**
	 * Returns null if the file cannot be opened or hashing throws, and "" if stopped during the
	 * read. It clears stopped first so that an earlier cancellation does not abort this call.
	 */
	public String hashFile(File file) {
		FileInputStream in = null;
		String hash = null;

		try {
			in = new FileInputStream(file);
			stopped = false;
			hash = hashStream(in);
			in.close();
		} catch (Exception e) {
			hash = null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}

		return hash;
	}

	public String hashStream(InputStream in) {
		// The shared digest may still hold bytes of a stopped or failed call.
		if (digest != null) {
			digest.reset();
		}
		byte[] buffer = new byte[1024];
		String hash = null;
		BufferedInputStream bufferedInputStream = null;
		int numRead = 0;
		try {
			bufferedInputStream = new BufferedInputStream(in, 1024 * 8);
			while ((numRead = bufferedInputStream.read(buffer)) > 0) {
				// The flag is checked only after a chunk has been read. A cancel therefore returns
				// "" rather than null, which lets callers tell a cancel from a failure.
				if (isStopped()) {
					return "";
				}
				digest.update(buffer, 0, numRead);
			}

			bufferedInputStream.close();
			hash = toHex(digest.digest());
		} catch (Exception e) {
			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
				} catch (Exception ex) {
					DebugLog.logDebug("test", ex.toString());
				}
			}
			DebugLog.logDebug("test", e.toString());
		}

		return hash;
	}

	public boolean isStopped() {
		return stopped;
	}

	/**
	 * Writes the static flag, so it affects every caller of the shared instance.
	 */
	public void setStopped(boolean isStop) {
		this.stopped = isStop;
	}

	/**
	 * The output is twice as long as the input: 32 characters for a 16-byte MD5 digest.
	 */
	private static String toHex(byte data[]) {
		StringBuilder r = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			r.append(HEX_DIGITS[(data[i] & 0xf0) >>> 4]);
			r.append(HEX_DIGITS[data[i] & 0xf]);
		}
		return r.toString();
	}
	
	/**
	 * The supplied digest is not reset first, so any bytes it already holds count toward the
	 * result. A successful digest() call leaves it reset for reuse.
	 */
	public static String hashFileWith(File file, MessageDigest messageDigest) {
		FileInputStream in = null;
		String hash = null;
		try {
			in = new FileInputStream(file);
			hash = hashStreamWith(in, messageDigest);
		} catch (Exception e) {
			hash = null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return hash;
	}

	public static String hashStreamWith(InputStream in,
			MessageDigest messageDigest) {
		byte[] buffer = new byte[1024];
		String hash = null;
		int numRead;
		BufferedInputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(in, 1024 * 8);
			// The loop stops when read returns -1 or 0; on an exception hash stays null and the
			// digest keeps its partial input.
			while ((numRead = bufferedInputStream.read(buffer)) > 0) {
				messageDigest.update(buffer, 0, numRead);
			}
			bufferedInputStream.close();
			hash = toHex(messageDigest.digest());
		} catch (Exception e) {
			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
				} catch (Exception ex) {
					DebugLog.logDebug("test", ex.toString());
				}
			}
			DebugLog.logDebug("test", e.toString());
		}

		return hash;
	}
}

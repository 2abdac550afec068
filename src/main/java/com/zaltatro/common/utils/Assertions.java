package com.zaltatro.common.utils;

/**
 * The app's own checks of what must hold. While enabled (init(true), as a debug build does) a
 * failed check throws AssertionError; otherwise it is only written to the log and the caller goes
 * on.
 */
public class Assertions {
	private static volatile boolean enabled = false;

	private Assertions() {
	}

	public static void init(boolean enable) {
		enabled = enable;
	}

	public static void fail(String message) {
		if (enabled) {
			throw new AssertionError(message);
		}
		android.util.Log.w("Assertions", "assertion failed: " + message);
	}

	public static void fail() {
		fail("");
	}

	/** A call that must not be reached. */
	public static void check() {
		fail("unexpected call");
	}

	public static void check(boolean condition) {
		assertTrue(condition);
	}

	public static void check(Object object) {
		assertNotNull(object);
	}

	public static void checkNotNull(Object object) {
		assertNotNull(object);
	}

	public static void assertTrue(boolean condition) {
		if (!condition) {
			fail("expected true");
		}
	}

	public static void assertFalse(boolean condition) {
		if (condition) {
			fail("expected false");
		}
	}

	public static void assertNotNull(Object object) {
		if (object == null) {
			fail("expected not null");
		}
	}

	public static void assertEquals(long actual, long expected) {
		if (actual != expected) {
			fail("expected " + expected + " but was " + actual);
		}
	}
}

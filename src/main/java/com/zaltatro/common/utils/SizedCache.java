package com.zaltatro.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most maxSize entries, dropping the least recently used one when it grows past
 * that; trim() drops them down to the size at once.
 */
public class SizedCache<K, V> extends LinkedHashMap<K, V> {
	private final int maxSize;

	public SizedCache(int maxSize) {
		super(16, 0.75f, true);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > maxSize;
	}

	/** Drops least recently used entries until at most maxSize remain. */
	public synchronized void trimToSize() {
		java.util.Iterator<K> it = keySet().iterator();
		while (size() > maxSize && it.hasNext()) {
			it.next();
			it.remove();
		}
	}

	public void trim() {
		trimToSize();
	}
}

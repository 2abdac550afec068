package com.zaltatro.common.utils;

/**
 * The avatar loader's name for SizedCache: at most maxSize entries, least recently used dropped
 * first.
 */
public class LruMap<K, V> extends SizedCache<K, V> {

	public LruMap(int maxSize) {
		super(maxSize);
	}
}

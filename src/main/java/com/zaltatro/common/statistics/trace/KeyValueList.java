/*
 * Collects key/value pairs in insertion order and joins them as key=value separated by &. String
 * values added through put(String, String) have =, &, CR and LF replaced by spaces so they cannot
 * break the line format. Keys, numeric values and pairs passed to addPair are stored unchanged.
 */
package com.zaltatro.common.statistics.trace;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个类，用于以"key1=value1&key2=value2&....."形式存储键值对数据
 * 
 * 
 */
public class KeyValueList {

	private List<Pair2> pairs = null;

	public static class Pair2 {
		private String key = null;

		private String value = null;

		public Pair2(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * 默认构造函数
	 */
	public KeyValueList() {
		pairs = new ArrayList<KeyValueList.Pair2>();
	}

	/**
	 * 放入一组键值对
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	public void put(String key, String value) {
		// A null value drops the whole pair, so the key does not appear in the output at all.
		if (value != null) {
			pairs.add(new Pair2(key, escape(value)));
		}
	}

	/**
	 * 添加一个键值对对象
	 * 
	 * @param pair
	 *            键值对对象
	 */
	public void addPair(Pair2 pair) {
		if (pair != null) {
			pairs.add(pair);
		}
	}
	
	/**
	 * 删除一个键值对对象
	 * 
	 * @param pair
	 *            键值对对象
	 */
	public void removePair(Pair2 pair) {
		if (pair != null) {
			// Pair2 does not override equals, so removal matches by identity: only the exact
			// object added is removed, and only its first occurrence.
			pairs.remove(pair);
		}
	}
	
	/**
	 * 将int值放入列表
	 * 
	 * @param name
	 *            键
	 * @param value
	 *            值
	 */
	public void putInt(String name, int value) {
		pairs.add(new Pair2(name, String.valueOf(value)));
	}

	/**
	 * 将long值放入列表
	 * 
	 * @param name
	 *            键
	 * @param value
	 *            值
	 */
	public void putLong(String name, long value) {
		pairs.add(new Pair2(name, String.valueOf(value)));
	}

	public void put(String name, int value) {
		putInt(name, value);
	}

	public void put(String name, long value) {
		putLong(name, value);
	}

	/**
	 * 将键值对列表转换成"key1=value1&key2=value2&..."这种形式
	 */
	public String toQueryString() {
		if (pairs != null && pairs.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (Pair2 pair : pairs) {
				builder.append(pair.getKey()).append("=")
						.append(pair.getValue()).append("&");
			}
			// Every pair appends a trailing &, so one character is cut. For example, pairs a=1 and
			// b=2 build "a=1&b=2&" and return "a=1&b=2".
			return builder.substring(0, builder.length() - 1);// 去掉末尾的&字符
		}
		return "";
	}

	@Override
	public String toString() {
		return toQueryString();
	}

	/**
	 * 将"=","&","\r", "\n"字符转义
	 * 
	 * @param unescapedString
	 *            待转义的字符串
	 * @return 转义之后的字符串
	 */
	private String escape(String unescapedString) {
		// Each character is replaced rather than encoded, so information is lost. For example,
		// "x=1&y" becomes "x 1 y".
		return unescapedString.replace('=', ' ').replace('&', ' ')
				.replace('\r', ' ').replace('\n', ' ');
	}

	public boolean isEmpty() {
		return (pairs == null || pairs.size() == 0);
	}

}

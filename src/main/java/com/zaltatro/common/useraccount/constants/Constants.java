/*
 * Holds a shared default value, an empty string, in a mutable public static field.
 */
package com.zaltatro.common.useraccount.constants;

/**
 * 定义常量类
 * 
 */
public class Constants {
	public static String defaultValue = "";

}

package com.zaltatro.common.utils;

/**
 * The dialog types that DialogNotifier posts, whether each has been shown already, and the switch
 * that turns its notices off.
 */
public class Constants {
	public static boolean enabled = true;

	public static final int TYPE_1 = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_4 = 4;
	public static final int TYPE_5 = 5;
	public static final int TYPE_6 = 6;

	/** The update dialog's type. */
	public static final int DIALOG_TYPE_UPDATE = TYPE_6;

	public static boolean TYPE_1_NOTIFIED = false;
	public static boolean TYPE_2_NOTIFIED = false;
	public static boolean TYPE_3_NOTIFIED = false;
	public static boolean TYPE_4_NOTIFIED = false;
	public static boolean TYPE_6_NOTIFIED = false;

	private Constants() {
	}
}

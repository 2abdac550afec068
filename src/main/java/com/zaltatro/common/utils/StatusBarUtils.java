package com.zaltatro.common.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Lets a screen draw under a translucent status bar (SDK 19 and later).
 */
public class StatusBarUtils {
	/** The modes AppInfoUtils.getStatusBarMode gives: the bar as the system draws it, or translucent. */
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_TRANSLUCENT = 1;

	private StatusBarUtils() {
	}

	public static void applyStatusBar(Activity activity, int mode) {
		if (mode == MODE_TRANSLUCENT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/** Makes the bar translucent and moves the content down by its height. */
	public static void apply(Activity activity, int statusBarHeight) {
		applyStatusBar(activity, MODE_TRANSLUCENT);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View root = content == null ? null : content.getChildAt(0);
		if (root != null) {
			root.setPadding(root.getPaddingLeft(), statusBarHeight, root.getPaddingRight(), root.getPaddingBottom());
		}
	}
}

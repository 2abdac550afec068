/*
 * Every public method funnels into make, which drops the call when the context or the text is
 * null. make builds the toast on the application context when there is one, and runs it at once on
 * the main thread or posts it through MAIN from any other thread. The resource-id variants resolve
 * their text through text, so a null context gives null text and nothing shows. Every variant but
 * showLongToast and the boolean overload uses the short duration.
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts (long ones where the name says so) from any thread: off the main thread the
 * toast is posted to it. A null context shows nothing.
 */
public class ToastUtil {

	/**
	 * Bound to the main looper when the class loads, so runnables posted here run on the UI thread
	 * whichever thread calls make.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private ToastUtil() {
	}

	private static void make(final Context context, final CharSequence text, final int duration) {
		if (context == null || text == null) {
			return;
		}
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
						text, duration).show();
			}
		};
		// Toast must be created on a thread with a looper; comparing loopers decides between
		// showing now and posting to the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			MAIN.post(show);
		}
	}

	private static CharSequence text(Context context, int resId) {
		// A null context yields null text, which make then ignores.
		return context == null ? null : context.getText(resId);
	}

	public static void showToast(Context context, String text) {
		make(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId) {
		make(context, text(context, resId), Toast.LENGTH_SHORT);
	}

	/** longDuration picks Toast.LENGTH_LONG. */
	public static void showToast(Context context, boolean longDuration, String text) {
		make(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String text) {
		showToast(context, text);
	}

	public static void show(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showMessage(Context context, String text) {
		showToast(context, text);
	}

	public static void showMessage(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showShortToast(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showResToast(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showLongToast(Context context, int resId) {
		make(context, text(context, resId), Toast.LENGTH_LONG);
	}

	public static void showSuccessToast(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showErrorToast(Context context, int resId) {
		showToast(context, resId);
	}

	public static void showFailureToast(Context context, int resId) {
		showToast(context, resId);
	}
}

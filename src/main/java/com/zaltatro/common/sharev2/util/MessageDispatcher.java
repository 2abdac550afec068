package com.zaltatro.common.sharev2.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands a message to a callback on the main thread.
 */
public class MessageDispatcher {

	public static void dispatch(Message msg, Handler.Callback callback) {
		new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
	}
}

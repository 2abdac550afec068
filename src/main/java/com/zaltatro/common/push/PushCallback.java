package com.zaltatro.common.push;

import com.zaltatro.common.push.entity.PushMessage;

import java.util.List;

/**
 * Receiver of the long connection's events and of the pushes it delivers.
 */
public interface PushCallback {

    void onConnecting();

    void onConnected();

    void onClosed(int code, String reason);

    void onFailed(int code, boolean enable);

    void onQuicklyFailed();

    void onStateChanged(int state);

    void onPushMessages(List<PushMessage> messages, int uid, int fromType);
}

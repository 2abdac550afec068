package com.zaltatro.common.push.connection;

import com.zaltatro.common.push.connection.event.UserIdentity;
import com.zaltatro.common.push.keepalive.ConnectedCmdParams;

/**
 * A retry mode of the long connection, as PushManager2 drives it: where and how long to connect,
 * and what happened to the connection.
 */
public interface PushListener {

    String buildUrl();

    int getTimeout();

    int getMaxRetries();

    void setUser(UserIdentity user);

    void onConnected(ConnectedCmdParams params);

    void onWaiting(boolean connect);

    void onRetryRequested(int code, boolean reset);

    void onError(int code, String body, Exception error, long lastDataTime);

    void onClosed(int code, String reason, boolean remote, Exception error, long lastDataTime);

    void onClosedSilently(int code, String reason, boolean remote);
}

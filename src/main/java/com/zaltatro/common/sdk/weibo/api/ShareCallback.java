package com.zaltatro.common.sdk.weibo.api;

/**
 * The answer to one Weibo post: the server's reply, or what failed.
 */
public interface ShareCallback {

	void onComplete(String value);

	void onError(Exception e);
}

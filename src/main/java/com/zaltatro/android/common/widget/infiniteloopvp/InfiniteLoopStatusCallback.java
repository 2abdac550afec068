package com.zaltatro.android.common.widget.infiniteloopvp;

/**
 * 状态回调: told when a touch starts or ends, so the automatic page turns pause while a finger is
 * down and resume after it lifts.
 */
public interface InfiniteLoopStatusCallback {

	void setAutoLoopEnabled(boolean enabled);

	void setTouching(boolean touching);
}

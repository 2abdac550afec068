package com.zaltatro.android.common.widget.infiniteloopvp;

/**
 * 点击监听: told the real index of the page that was tapped.
 */
public interface OnInfiniteLoopClickListener {

	void onInfiniteLoopPagerClick(int position);
}

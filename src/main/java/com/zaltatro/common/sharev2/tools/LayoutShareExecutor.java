/*
 * Executor for a full-screen custom layout: onCreate hides the status bar, onPostCreate runs the
 * base intent handling, sets the subclass's layout, then calls onLayoutReady for view lookup.
 */
package com.zaltatro.common.sharev2.tools;

import android.os.Bundle;

/**
 * 可以用setContentView自行定制全屏布局的分享
 */
public abstract class LayoutShareExecutor extends BaseShareExecutor {
	protected int layoutId;
	
	public void onCreate( Bundle savedInstanceState ) {
		hideStatusBar();
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		layoutId = getLayoutId();
		// setContentView ignores ids of 0 or below, so such an id leaves no layout, yet
		// onLayoutReady still runs.
		setContentView(layoutId);
		onLayoutReady();
		
	}

	protected abstract int getLayoutId();
	
	protected void onLayoutReady() {}

	
}

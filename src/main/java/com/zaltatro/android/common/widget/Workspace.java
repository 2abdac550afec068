package com.zaltatro.android.common.widget;

/**
 * The paged view that an indicator follows. The code names only its callback type, which
 * WorkspaceLayoutListener extends with the bounds and the paged view.
 */
public class Workspace {

	public interface Callback {
	}
}

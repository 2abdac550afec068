/*
 * Play-mode popup built on TitleQuickActionWindow: it supplies the item layout, marks the item
 * whose position equals playMode with a check drawable and a transparent color otherwise, and can
 * narrow its width.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;

import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.framework.common.utils.DisplayUtil;
import com.zaltatro.shiqu.R;

public class PlayModeActionWindow extends TitleQuickActionWindow {
	private int playMode = -1;
	private boolean showIndicator = true;
	private boolean compactMode = false;
	private Context context;

	public PlayModeActionWindow(Context context,
			TitleMenuItemClickListener listener) {
		super(context, listener);
		this.context = context;
		setItemResId(R.layout.playmode_action_item);
		// The width is set once here, with compactMode read at this moment; changing it later does
		// not resize the window without another setWidth call.
		setWidth(getWindowWidth());
	}

	@Override
	protected int getIndicatorResources(int itemPosition) {
		return playMode == itemPosition ? R.drawable.ic_title_menu_on_checked : android.R.color.transparent;
	}

	@Override
	protected int getCurrPlayMode() {
		return playMode;
	}

	@Override
	public int getWindowWidth() {
		// Compact mode subtracts 30dp, converted to pixels, from the base width.
		return compactMode ? (super.getWindowWidth() - DisplayUtil.dip2px(getContext(), 30.0F)) : super.getWindowWidth();
	}

	@Override
	protected boolean isShowIndicator() {
		return showIndicator;
	}
}

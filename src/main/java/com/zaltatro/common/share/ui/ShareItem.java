package com.zaltatro.common.share.ui;

/**
 * One entry of the share panel: its icon, its title and the platform type the panel switches on.
 */
public class ShareItem {

	private final int iconResId;
	private final String title;
	private final int type;

	public ShareItem(int iconResId, String title, int type) {
		this.iconResId = iconResId;
		this.title = title;
		this.type = type;
	}

	public int getIconResId() {
		return iconResId;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}
}

package com.zaltatro.common.image;

import android.widget.ImageView;

/**
 * Sets drawables from the app's resources on image views.
 */
public class ImageResourceLoader {

	private static final ImageResourceLoader INSTANCE = new ImageResourceLoader();

	public static ImageResourceLoader getInstance() {
		return INSTANCE;
	}

	public void setImageResource(ImageView view, int resId) {
		view.setImageResource(resId);
	}
}

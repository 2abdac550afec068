package com.zaltatro.common.utils;

import android.view.View;
import android.widget.ListView;

/**
 * The feedback lists' common look: no over-scroll glow and no fading edges.
 */
public class ListViewUtils {

	private ListViewUtils() {
	}

	public static void configure(ListView listView) {
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setVerticalFadingEdgeEnabled(false);
	}

	public static void setup(ListView listView) {
		configure(listView);
	}
}

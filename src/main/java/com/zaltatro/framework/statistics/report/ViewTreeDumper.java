/*
 * Appends a depth-first text dump of a view hierarchy to the given builder. Each group's children
 * are wrapped between a >> line and a << line that carry the group's hex id.
 */
package com.zaltatro.framework.statistics.report;

import android.view.View;
import android.view.ViewGroup;

/**
 * 控件树打印类
 * 
 */
public class ViewTreeDumper {
	public static void dumpViewTree(StringBuilder msgCollector, ViewGroup vg) {
		if (vg == null) {
			return;
		}
		// Ids are printed in hex, so a view without an id (-1) shows as ffffffff.
		msgCollector.append(String.format(">>:%s\n",
				Integer.toHexString(vg.getId())));
		for (int i = 0; i < vg.getChildCount(); i++) {
			View childView = vg.getChildAt(i);
			if (childView == null) {
				continue;
			}
			msgCollector.append(String.format("Name:%s Id:%s\n", childView
					.getClass().getName(), Integer.toHexString(childView
					.getId())));
			if (childView instanceof ViewGroup) {
				dumpViewTree(msgCollector, (ViewGroup) childView);
			}
		}
		msgCollector.append(String.format("<<:%s\n",
				Integer.toHexString(vg.getId())));
	}
}

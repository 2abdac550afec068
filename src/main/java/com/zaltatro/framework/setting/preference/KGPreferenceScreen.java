/*
 * PreferenceScreen whose item clicks subtract the list's header count before looking up the root
 * adapter, then run performClick on a Preference found there.
 */
package com.zaltatro.framework.setting.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class KGPreferenceScreen extends PreferenceScreen {

	public KGPreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ListView lv = (ListView) parent;
		// Header rows occupy the first list positions: with one header, a click at position 3
		// reads adapter item 2. Items that are not a Preference are ignored.
		Object item = getRootAdapter().getItem(
				position - lv.getHeaderViewsCount());
		if (item instanceof Preference) {
			Preference preference = (Preference) item;
			preference.performClick(this);
		}
	}
}

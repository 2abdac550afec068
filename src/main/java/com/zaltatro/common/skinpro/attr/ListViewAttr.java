/*
 * Sets a skinned list selector on ListViews when the attribute type is drawable. Reset has an
 * empty body, so the selector stays after a reset.
 */
package com.zaltatro.common.skinpro.attr;

import android.view.View;
import android.widget.ListView;

import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class ListViewAttr extends BaseSkinAttr {

	public ListViewAttr() {
	}
	
	@Override
	public void apply(View view) {
		if(view instanceof ListView) {
	        if ("drawable".equals(type)) {
	        	((ListView)view).setSelector(SkinManager.getInstance().getDrawable(this));
	        }
		}
	}

	@Override
	public void reset(View view) {
		
	}
}

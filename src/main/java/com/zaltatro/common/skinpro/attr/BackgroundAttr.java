/*
 * Skins a view's background. A color attribute sets a solid color. A drawable attribute sets the
 * skin's shared main or menu background when its name selects one, and otherwise a drawable looked
 * up from the skin. Reset restores only color backgrounds, using the color cache.
 */
package com.zaltatro.common.skinpro.attr;

import android.view.View;

import com.zaltatro.common.skinpro.color.SkinBackgroundType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.watch.SkinColorCache;

/**
 * 背景
 */
public class BackgroundAttr extends BaseSkinAttr {
	
	public BackgroundAttr() {
	}

	@Override
	public void apply(View view) {
		if ("color".equals(type)) {
			view.setBackgroundColor(SkinManager.getInstance().getColor(this));
		} else if ("drawable".equals(type)) {
			// These two names go to the manager's background slots instead of a per-resource
			// drawable lookup.
			if("skin_main_bg".equals(name)) {
				view.setBackgroundDrawable(SkinManager.getInstance().getBackgroundDrawable(SkinBackgroundType.MAIN));
			} else if("skin_menu_bg".equals(name)) {
				view.setBackgroundDrawable(SkinManager.getInstance().getBackgroundDrawable(SkinBackgroundType.MENU));
			}else {
            	view.setBackgroundDrawable(SkinManager.getInstance().getDrawable(this));
			}
        }
	}

	@SuppressWarnings("deprecation")
	@Override
	public void reset(View view) {
		if ("color".equals(type)) {
			view.setBackgroundColor(SkinColorCache.getInstance().resolveColor(this));
		}
		
	}

}

/*
 * Sets a ListView's divider from a skin attribute. apply reads a colour or drawable through
 * SkinManager, and reset rebuilds a colour divider from SkinColorCache. Both keep the list's
 * divider height across the change.
 */
package com.zaltatro.common.skinpro.attr;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.watch.SkinColorCache;

/**
 * 列表分割线
 */
public class DividerAttr extends BaseSkinAttr {

    @Override
    public void apply(View view) {
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            // setDivider resets the divider height to the drawable's, so the height is kept.
            int height = listView.getDividerHeight();
            // A type other than color or drawable leaves the divider as it was, and the saved
            // height is written back unchanged.
            if ("color".equals(type)) {
                listView.setDivider(new ColorDrawable(SkinManager.getInstance().getColor(this)));
            } else if ("drawable".equals(type)) {
                listView.setDivider(SkinManager.getInstance().getDrawable(this));
            }
            listView.setDividerHeight(height);
        }
    }

    @Override
    public void reset(View view) {
        // Only colour dividers are reset; a drawable divider keeps whatever apply last set.
        if (view instanceof ListView && "color".equals(type)) {
            ListView listView = (ListView) view;
            int height = listView.getDividerHeight();
            listView.setDivider(new ColorDrawable(SkinColorCache.getInstance().resolveColor(this)));
            listView.setDividerHeight(height);
        }
    }
}

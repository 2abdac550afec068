package com.zaltatro.common.skinpro.attr;

import com.zaltatro.common.skinpro.attr.base.SkinAttr;

/**
 * A skin attribute read from a layout: the view attribute (attrName, e.g. "background"), the
 * referenced resource's entry name (name, e.g. "skin_common_widget"), its type name (type, e.g.
 * "color" or "drawable") and its id in the app (resId), which gives the default skin's value.
 */
public abstract class BaseSkinAttr implements SkinAttr {

    public String attrName;

    public String name;

    public String type;

    public int resId;
}

package com.zaltatro.common.skinpro.attr.base;

import android.view.View;

/**
 * One skinnable attribute of an inflated view. apply takes the value from the current skin;
 * reset takes it from the colour cache that a support process reads.
 */
public interface SkinAttr {

    void apply(View view);

    void reset(View view);
}

/*
 * Wraps the skin manager's current main background in an OffsetBitmapDrawable, passing the view
 * location and titleHeight as the band offset and height.
 */
package com.zaltatro.common.skinpro.drawable;

import com.zaltatro.common.skinpro.color.SkinBackgroundType;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;

public class MainBackgroundDrawable extends OffsetBitmapDrawable {

    public MainBackgroundDrawable(int[] location, int titleHeight) {
        super(SkinManager.getInstance().getBackgroundDrawable(SkinBackgroundType.MAIN),
            location, titleHeight);
    }
}

package com.zaltatro.common.widget.pressedLayout;

import android.view.ViewGroup;

/**
 * A layout that repaints its background when its pressed state changes.
 */
public interface IPressedBGTrans {

    void setEnable(boolean enable);

    void changeDrawableState();

    void changeDrawableState(ViewGroup topTip);
}

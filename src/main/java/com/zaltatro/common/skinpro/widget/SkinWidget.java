package com.zaltatro.common.skinpro.widget;

/**
 * A view that takes its colours from the current skin. The skin layout factory calls updateSkin
 * when the view is inflated and again on every skin change.
 */
public interface SkinWidget {

    void updateSkin();
}

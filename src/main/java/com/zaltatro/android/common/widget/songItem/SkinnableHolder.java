/*
 * Wraps a target of any type; refreshSkin calls updateSkin only when that target is a SkinWidget.
 */
package com.zaltatro.android.common.widget.songItem;

import com.zaltatro.common.skinpro.widget.SkinWidget;

public abstract class SkinnableHolder<T> {
    protected T target;
    public void refreshSkin(){
        if ( target != null && target instanceof  SkinWidget ){
            ((SkinWidget)target).updateSkin();
        }
    }
}

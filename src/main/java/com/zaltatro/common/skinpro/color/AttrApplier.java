/*
 * Holds a list of skin attributes and runs each one's apply or reset against a view, in list
 * order.
 */
package com.zaltatro.common.skinpro.color;

import android.view.View;

import com.zaltatro.common.skinpro.attr.base.SkinAttr;

import java.util.List;

/**
 * 属性应用器
 *
 */
public class AttrApplier {

    private List<SkinAttr> attrs;


    public AttrApplier(List<SkinAttr> attrs){
        this.attrs = attrs;
    }

    /**
     * 应用属性
     * @param view
     */
    public void apply(View view){
        // A null or empty list, or a null view, turns apply into a no-op instead of throwing.
        if(attrs == null || attrs.size() == 0 || view == null){
            return;
        }
        for (SkinAttr attr : attrs){
            attr.apply(view);
        }
    }
    
    /**
     * 还原属性
     * @param view
     */
    public void reset(View view){
        // Uses the same guard as apply, so reset on a null view or an empty list does nothing.
        if(attrs == null || attrs.size() == 0 || view == null){
            return;
        }
        for (SkinAttr attr : attrs){
            attr.reset(view);
        }
    }
    
}

/*
 * Maps a view attribute name to the skin attribute object that re-applies it when the skin
 * changes. createSkinAttr picks one of eight attribute classes by exact name and copies the
 * resource id, attribute name, entry name and type name into it. isSkinAttr answers the same
 * question as a yes or no over the same eight names, so the two lists must change together.
 * createViewAttr returns an AccountInverseAttr for any view that implements SkinWidget, whatever
 * its attributes are.
 */
package com.zaltatro.common.skinpro.effect;

import android.view.View;

import com.zaltatro.common.skinpro.attr.AccountInverseAttr;
import com.zaltatro.common.skinpro.attr.BackgroundAttr;
import com.zaltatro.common.skinpro.attr.BaseSkinAttr;
import com.zaltatro.common.skinpro.attr.DividerAttr;
import com.zaltatro.common.skinpro.attr.HintColorAttr;
import com.zaltatro.common.skinpro.attr.ListViewAttr;
import com.zaltatro.common.skinpro.attr.SkinColorBackgroundAttr;
import com.zaltatro.common.skinpro.attr.SkinColorSrcAttr;
import com.zaltatro.common.skinpro.attr.SrcAttr;
import com.zaltatro.common.skinpro.attr.TextColorAttr;
import com.zaltatro.common.skinpro.attr.base.SkinAttr;
import com.zaltatro.common.skinpro.widget.SkinWidget;

/**
 * 静态创建器
 */
public class SkinAttrs {

    /**
     * 创建皮肤attr
     * 
     * @param attrName
     *            view的属性名称(如：background)
     * @return 不支持的属性返回null
     */
    public static SkinAttr createSkinAttr(String attrName, String entryName, String typeName,int resId) {
        // Stays null when no branch matches, and that null tells callers the attribute is not
        // skinnable.
        SkinAttr skinAttr = null;
        BaseSkinAttr baseSkinAttr = null;
        if ("background".equals(attrName)) {
            baseSkinAttr = new BackgroundAttr();
        } else if ("textColor".equals(attrName)) {
            baseSkinAttr = new TextColorAttr();
        } else if ("src".equals(attrName)) {
            baseSkinAttr = new SrcAttr();
        } else if ("divider".equals(attrName)) {
            baseSkinAttr = new DividerAttr();
        }  else if ("textColorHint".equals(attrName)) {
        	baseSkinAttr = new HintColorAttr();
        }else if ("skin_color_background".equals(attrName)) {
            baseSkinAttr = new SkinColorBackgroundAttr();
        }else if ("skin_color_src".equals(attrName)) {
            baseSkinAttr = new SkinColorSrcAttr();
        }else if ("listSelector".equals(attrName)) {
        	baseSkinAttr = new ListViewAttr();
        }
        
        // The fields are filled only for a recognised name. Matching is case-sensitive, so
        // "Background" yields null.
        if (baseSkinAttr != null) {
            skinAttr = baseSkinAttr;
            baseSkinAttr.resId=resId;
            baseSkinAttr.attrName = attrName;
            baseSkinAttr.name = entryName;
            baseSkinAttr.type = typeName;
        }
        return skinAttr;
    }

    /**
     * 创建view特有属性
     */
    public static SkinAttr createViewAttr(View view) {
        if (isSkinnableView(view)) {
            return new AccountInverseAttr();
        }
        return null;
    }

    /**
     * 是否可换肤View
     */
    public static boolean isSkinnableView(View view) {
        return view instanceof SkinWidget;
    }

    /**
     * 是否支持换肤字段(背景和色值)
     */
    public static boolean isSkinAttr(String attrName) {
        // Must list exactly the names that createSkinAttr handles. A name listed here but not
        // there would be reported as skinnable and still produce a null attribute.
        return "background".equals(attrName) || "textColor".equals(attrName) || "src".equals(attrName) || "divider".equals(attrName) || "textColorHint".equals(attrName) || "skin_color_background".equals(attrName) || "skin_color_src".equals(attrName) ||"listSelector".equals(attrName) ;
    }
}

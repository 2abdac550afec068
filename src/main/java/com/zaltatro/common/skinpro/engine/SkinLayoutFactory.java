/*
 * LayoutInflater factory that builds only views whose XML sets skin_enable to true in the res-auto
 * namespace. onCreateView creates the view through createSystemView. applySkinAttrs then turns
 * each resource-referencing skin attribute into a SkinAttr, wraps the list in an AttrApplier
 * stored as a view tag, keeps a weak reference to the view and applies the attributes at once.
 * refreshAllViews later reapplies every stored AttrApplier to views that are still alive, and
 * removeView drops one view. The supportProcess flag picks reset over apply in both places, and
 * skinViews is guarded by synchronizing on itself.
 */
package com.zaltatro.common.skinpro.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.attr.base.SkinAttr;
import com.zaltatro.common.skinpro.color.AttrApplier;
import com.zaltatro.common.skinpro.effect.SkinAttrs;
import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 皮肤布局工厂类，负责View的皮肤应用
 *
 */

public class SkinLayoutFactory implements LayoutInflater.Factory {

    /**
     * Holds weak references so registered views can still be collected. Cleared references are
     * skipped by refreshAllViews rather than removed.
     */
    private ArrayList<WeakReference<View>> skinViews = new ArrayList<WeakReference<View>>();

    /**
     * When true, views are updated with AttrApplier.reset instead of apply. It is set through
     * setSupportProcess.
     */
    private boolean supportProcess;

    @Override
    public View onCreateView(String name, Context context,
                             AttributeSet attrs) {
        View view = null;
        // Returning null hands creation back to the inflater's normal path, so views without the
        // flag get no skin handling.
        if (!attrs.getAttributeBooleanValue(
                "http://schemas.android.com/apk/res-auto",
                "skin_enable", false)) {
            return view;
        }

        DebugLog.logInfo("SkinEngine.createView", "name@" + name);

        view = createSystemView(context, name, attrs);

        // Null when every creation attempt failed; the inflater then creates the view itself.
        if (view == null) {
            return null;
        }

        applySkinAttrs(context, attrs, view);

        return view;
    }

    /**
     * 创建系统View
     *
     * @param context
     * @param name
     * @param attrs
     * @return
     */
    private View createSystemView(Context context, String name,
                                  AttributeSet attrs) {
        View view = null;
        try {
            // A name without a dot is a bare framework tag, so package prefixes are tried in turn.
            // For example, TextView resolves as android.widget.TextView, while View is tried first
            // under android.view. A dotted name is already fully qualified and is passed with no
            // prefix.
            if (-1 == name.indexOf('.')) {
                if ("View".equals(name)) {
                    view = LayoutInflater.from(context).createView(name,
                            "android.view.", attrs);
                }

                if (view == null) {
                    // ClassNotFoundException is caught here so that a miss falls through to the
                    // webkit prefix instead of reaching the outer catch.
                    try {
                        view = LayoutInflater.from(context).createView(name,
                                "android.widget.", attrs);
                    } catch (ClassNotFoundException e) {
                        // Not a widget class; the webkit prefix is tried next.
                    }
                }

                if (view == null) {
                    view = LayoutInflater.from(context).createView(name,
                            "android.webkit.", attrs);
                }
            } else {
                view = LayoutInflater.from(context).createView(name, null,
                        attrs);
            }
        } catch (Exception e) {
            // Any other failure, including a miss under the webkit prefix, is logged and yields
            // null.
            e.printStackTrace();
        }
        return view;
    }

    /**
     * 为view应用皮肤属性
     *
     * @param context
     * @param attrs
     * @param view
     */
    private void applySkinAttrs(Context context, AttributeSet attrs, View view) {
        // Collects one SkinAttr for each skin attribute whose value is a resource reference. The
        // inflater reports such a value as "@" followed by the decimal id, so "@123" parses to id
        // 123.
        List<SkinAttr> viewAttrs = new ArrayList<SkinAttr>();

        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attrName = attrs.getAttributeName(i);
            String attrValue = attrs.getAttributeValue(i);
            if (SkinAttrs.isSkinAttr(attrName)) {
                // "@null" and literal values such as inline colors name no resource, so they are
                // skipped.
                if (!"@null".equals(attrValue) && attrValue.startsWith("@")) {
                    try {
                        int id = Integer.parseInt(attrValue.substring(1));
                        // An id of zero ends the whole method. The view is then not registered,
                        // and any attributes already collected are dropped.
                        if (id == 0) {
                            return;
                        }

                        // If the resources do not know the id, the call throws. The catch logs it
                        // and skips only that attribute.
                        String entryName = context.getResources()
                                .getResourceEntryName(id);
                        String typeName = context.getResources()
                                .getResourceTypeName(id);
                        // 保存资源项
                        SkinAttr skinAttr = SkinAttrs.createSkinAttr(attrName,
                                entryName, typeName, id);
                        viewAttrs.add(skinAttr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // A view of a skinnable type gets an extra view-level attribute even when its XML has no
        // skin attributes.
        if (SkinAttrs.isSkinnableView(view)) {
            SkinAttr skinAttr = SkinAttrs.createViewAttr(view);
            viewAttrs.add(skinAttr);
        }

        // 没有资源项实际上无需创建skinVieItem
        if (viewAttrs.size() > 0) {
            // Setting the tag, registering the view and applying the attributes all happen under
            // one lock, so refreshAllViews never sees a listed view without its AttrApplier.
            synchronized (skinViews) {
                AttrApplier skinItem = new AttrApplier(viewAttrs);
                // The tag is the only link from the view back to its AttrApplier; refreshAllViews
                // reads it from here.
                view.setTag(AppResources.IdRes.comm_skin_view_tag, skinItem);
                skinViews.add(new WeakReference<View>(view));
                // 将资源项应用到view
                if (supportProcess) {
                    skinItem.reset(view);
                } else {
                    skinItem.apply(view);
                }
            }
        }
    }

    /**
     * 重新应用所有皮肤属性
     */
    public void refreshAllViews() {
        // 遍历所有皮肤view的缓存列表，将view下的资源项重新应用到view上
        synchronized (skinViews) {
            // Visits each registered view that is still alive. Cleared references stay in the list
            // but are skipped.
            for (WeakReference<View> skinViewSoftRef : skinViews) {
                if (skinViewSoftRef == null) {
                    continue;
                }
                View skinView = skinViewSoftRef.get();
                if (skinView == null) {
                    continue;
                }
                // The cast relies on applySkinAttrs having set this tag before it registered the
                // view.
                AttrApplier skinItem = (AttrApplier) skinView.getTag(AppResources.IdRes.comm_skin_view_tag);
                if (supportProcess) {
                    skinItem.reset(skinView);
                } else {
                    skinItem.apply(skinView);
                }
            }
        }
    }

    /**
     * 将一个view从皮肤缓存列表中移除
     *
     * @param view
     */
    public void removeView(View view) {
        synchronized (skinViews) {
            for (Iterator<WeakReference<View>> iterator = skinViews.iterator(); iterator
                    .hasNext(); ) {
                // Entries are type-checked and compared by identity, and only the first match is
                // removed.
                Object object = iterator.next();
                if (!(object instanceof WeakReference)) {
                    continue;
                }

                @SuppressWarnings("unchecked")
                WeakReference<View> skinViewSoftRef = (WeakReference<View>) object;
                View skinView = skinViewSoftRef.get();
                if (view == skinView) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * 设置是否以 support process 模式应用皮肤
     *
     * @param supportProcess
     */
    public void setSupportProcess(boolean supportProcess) {
        // Affects views created afterwards and the next refreshAllViews call, not views already
        // styled.
        this.supportProcess = supportProcess;
    }
}

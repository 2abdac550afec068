/*
 * Activity base that owns one SwipeBackHelper. The helper is created and notified in onCreate,
 * notified again in onPostCreate, and used as a second view source when the normal lookup fails.
 * Subclasses reach its layout through getSwipeBackLayout.
 */
package com.zaltatro.common.module.swipeback;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.module.deletate.ModuleDelegateActivity;
import com.zaltatro.common.swipeback.SwipeBackHelper;
import com.zaltatro.common.swipeback.SwipeBackLayout;

public class ModuleSwipeBackActivity extends ModuleDelegateActivity {
    private SwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // The helper is null until onCreate assigns it, so a lookup made before then returns the
        // normal result instead of throwing.
        if (v == null && swipeBackHelper != null) {
            v = swipeBackHelper.findViewById(id);
        }
        return v;
    }

    /**
     * Only valid after onCreate has created the helper.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    public void closeSwipe() {
        getSwipeBackLayout().finishActivity();
    }
}

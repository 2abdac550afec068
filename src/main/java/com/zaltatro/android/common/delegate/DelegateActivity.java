package com.zaltatro.android.common.delegate;

import com.zaltatro.android.common.activity.AbsBaseActivity;

/**
 * Activity that runs delegates: enable them after setContentView, then initDelegates binds them
 * to the content.
 */
public abstract class DelegateActivity extends AbsBaseActivity {
    private TitleBarDelegate titleDelegate;

    public void enableTitleDelegate() {
        titleDelegate = new TitleBarDelegate(this);
    }

    public void initDelegates() {
        if (titleDelegate != null) {
            titleDelegate.bindViews();
            initBackBtn();
        }
    }

    /**
     * Called once the title bar is bound, to set up its back button.
     */
    protected void initBackBtn() {
    }

    public TitleBarDelegate getTitleDelegate() {
        return titleDelegate;
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
        if (titleDelegate != null) {
            titleDelegate.refreshBackground();
        }
    }

    @Override
    protected void onDestroy() {
        if (titleDelegate != null) {
            titleDelegate.release();
        }
        super.onDestroy();
    }
}

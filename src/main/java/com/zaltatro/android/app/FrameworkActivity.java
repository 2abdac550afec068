package com.zaltatro.android.app;

import com.zaltatro.android.common.delegate.DelegateActivity;

/**
 * Base of the main frame activity: the hooks the frame calls when its player bar, current tab or
 * skin change.
 */
public abstract class FrameworkActivity extends DelegateActivity {
    public void onPlayerBarStateChanged(boolean isFMPlayer, boolean isShowing) {
    }

    public void refresh() {
    }

    public void setCurrentIndex(int currentIndex) {
    }

    protected void onSkinAllChanged() {
        onSkinColorChanged();
    }
}

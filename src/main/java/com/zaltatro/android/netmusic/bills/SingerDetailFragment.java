/*
 * Delegate fragment that reports page id 25 and carries a public loaded flag, initially false.
 */
package com.zaltatro.android.netmusic.bills;

import com.zaltatro.android.common.delegate.DelegateFragment;

public class SingerDetailFragment extends DelegateFragment {
    public boolean loaded = false;

    @Override
    public int getPageId() {
        return 25;
    }
}

/*
 * A DelegateFragment that acts as a click listener and carries EmptyMarker; its onClick takes no
 * action.
 */
package com.zaltatro.android.app;

import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.EmptyMarker;

public class NavigationFragment extends DelegateFragment implements View.OnClickListener, EmptyMarker {

    @Override
    public void onClick(View v) {

    }
}

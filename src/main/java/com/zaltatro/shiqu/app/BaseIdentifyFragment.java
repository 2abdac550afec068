/*
 * Fragment base whose finish, in both variants, also closes the hosting Activity when
 * AudioIdentifySwitch is enabled, after the delegate's own finish has run.
 */
package com.zaltatro.shiqu.app;

import com.zaltatro.android.audioidentify.AudioIdentifySwitch;
import com.zaltatro.android.common.delegate.DelegateFragment;

public abstract class BaseIdentifyFragment extends DelegateFragment {
    @Override
    public void finish() {
        super.finish();

        if (AudioIdentifySwitch.isEnabled()) {
            getActivity().finish();
        }
    }

    @Override
    public void finish(boolean fakeFinish) {
        super.finish(fakeFinish);

        if (AudioIdentifySwitch.isEnabled()) {
            getActivity().finish();
        }
    }
}

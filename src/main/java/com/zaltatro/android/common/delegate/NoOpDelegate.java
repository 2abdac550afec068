/*
 * Delegate with an empty initialisation; attaching it adds no behaviour to its host.
 */
package com.zaltatro.android.common.delegate;

public class NoOpDelegate extends BaseDelegate {

    protected NoOpDelegate() {
        super((DelegateActivity) null);
    }

    @Override
    public void onInit() {

    }
}

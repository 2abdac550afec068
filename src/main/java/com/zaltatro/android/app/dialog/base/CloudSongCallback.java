package com.zaltatro.android.app.dialog.base;

/**
 * Hears the end of adding songs to a playlist: onAdded runs once the adder has added them (its
 * OK step is done).
 */
public abstract class CloudSongCallback implements BaseButtonDialog.ButtonCallback {

    public abstract void onAdded();

    @Override
    public void beforeOk() {
    }

    @Override
    public void afterOk() {
        onAdded();
    }

    @Override
    public void beforeCancel() {
    }

    @Override
    public void afterCancel() {
    }
}

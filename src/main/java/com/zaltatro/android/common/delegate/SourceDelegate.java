/*
 * Keeps the song source passed to its host: onInit copies the song_source argument into
 * songSource.
 */
package com.zaltatro.android.common.delegate;

public class SourceDelegate extends BaseDelegate {

    private String songSource;

    protected SourceDelegate() {
        super((DelegateActivity) null);
    }

    public void onInit()
    {

        songSource = getArguments().getString("song_source");

    }

}

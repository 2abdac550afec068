/*
 * ViewFactory that also holds a LayoutInflater built from its Context.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;
import android.view.LayoutInflater;

public class InflaterViewFactory extends ViewFactory {
    private LayoutInflater inflater;
    public InflaterViewFactory(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void release() {
        // Drops both the inflater and the Context, so the factory can no longer inflate
        // afterwards.
        this.inflater = null;
        this.context = null;
    }

}

/*
 * ViewFactory holding only its Context, which release sets to null.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;

public class PlainViewFactory extends ViewFactory {

    public PlainViewFactory(Context context) {
        super(context);
    }

    @Override
    public void release() {
        this.context = null;
    }

}

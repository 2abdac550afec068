/*
 * Base factory holding a Context; each subclass defines release to drop its references.
 */
package com.zaltatro.android.common.widget.songItem;

import android.content.Context;

public abstract class ViewFactory {
    protected Context context;
    public ViewFactory(Context context){
        this.context = context;
    }
    public abstract void release();
}

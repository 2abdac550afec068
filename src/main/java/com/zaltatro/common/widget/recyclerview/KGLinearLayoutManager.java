package com.zaltatro.common.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The vertical list layout of a KGRecyclerView.
 */
public class KGLinearLayoutManager extends LinearLayoutManager {

    public KGLinearLayoutManager(Context context) {
        super(context);
    }
}

/*
 * Extends ShareList with an untyped params value, which MusicQueueShareDelegate stores and later
 * hands to its share calls.
 */
package com.zaltatro.android.share.countersign.delegate;

import com.zaltatro.framework.share.entity.ShareList;

/**
 * @desc: 播放队列分享
 */

public class MusicQueeuShareList extends ShareList {
    private Object params;

    public void setParams(Object params) {
        this.params = params;
    }

    public Object getParams() {
        return params;
    }
}

/*
 * Immutable event that carries a JSON payload plus an optional stream resource string. The
 * one-argument constructor sets the resource to null, so receivers must check it.
 */
package com.zaltatro.fanxing.event;

import com.zaltatro.fanxing.base.entity.BaseEvent;

import org.json.JSONObject;

public class LyricSyncNativeEvent implements BaseEvent {

    public final JSONObject mJSONObject;
    public final String mStreamResource;

    public LyricSyncNativeEvent(final JSONObject json,  final String streamResource) {
        this.mJSONObject = json;
        this.mStreamResource = streamResource;

    }

    public LyricSyncNativeEvent(final JSONObject json) {
        this.mJSONObject = json;
        this.mStreamResource = null;
    }
}

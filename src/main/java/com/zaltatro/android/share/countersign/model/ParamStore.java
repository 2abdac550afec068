/*
 * Stores arbitrary parameter values under string keys, plus an integer type tag that starts at 0
 * until setType is called.
 */
package com.zaltatro.android.share.countersign.model;

import java.util.HashMap;

public class ParamStore {
    private HashMap<String, Object> params;
    private int type = 0;

    public ParamStore() {
        params = new HashMap<>();
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public Object getParam(String key) {
        // Returns null both for a missing key and for a key stored with a null value, because
        // HashMap accepts null values.
        return params.get(key);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
}

/*
 * Wraps one key string and exposes it through getKey.
 */
package com.zaltatro.android.common.entity;

public class KeyHolder {

    private String key;

    public String getKey() {
        return key;
    }

}

/*
 * Collects typed key/value pairs in a Bundle for a batch preference write. The put overloads pick
 * the typed setter from the static type of the argument.
 */
package com.zaltatro.common.preferences.provider;

import android.os.Bundle;

import java.util.Set;

public class PrefBundle {

    private Bundle bundle = new Bundle();

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public void putLong(String key, long value) {
        bundle.putLong(key, value);
    }

    public void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    public void putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
    }

    /**
     * Overload resolution goes by static type: put(k, 5) calls putInt, and put(k, 5L) calls
     * putLong.
     */
    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, long value) {
        putLong(key, value);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public Object get(String key) {
        // Returns boxed values such as Integer or Long, and their class names become the type tags
        // when the values are written.
        return bundle.get(key);
    }

    public Set<String> keys() {
        return bundle.keySet();
    }

}

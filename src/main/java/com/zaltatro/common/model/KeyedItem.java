/*
 * Abstract base holding a public mutable key; subclasses define how getKey reports it.
 */
package com.zaltatro.common.model;

public abstract class KeyedItem {

    public String key;

    public void setKey(String key) {
        this.key = key;
    }

    public abstract String getKey();
}

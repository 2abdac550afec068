/*
 * Declares a single no-argument action that callers run through execute().
 */
package com.zaltatro.common.base;

public interface ActionCallback {
    public void execute();
}

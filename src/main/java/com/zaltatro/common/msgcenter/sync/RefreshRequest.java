/*
 * Carries one flag, set at construction, saying whether a refresh is needed.
 */
package com.zaltatro.common.msgcenter.sync;

public class RefreshRequest {

    private boolean needRefresh;

    public RefreshRequest(boolean refresh) {
        needRefresh = refresh;
    }
}

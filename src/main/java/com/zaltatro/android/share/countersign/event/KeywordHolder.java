/*
 * Holds one keyword string, which callers replace through setKeyword.
 */
package com.zaltatro.android.share.countersign.event;

public class KeywordHolder {
    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}

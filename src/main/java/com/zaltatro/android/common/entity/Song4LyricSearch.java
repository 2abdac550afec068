/*
 * KGSong variant that stores its own highlight colour and overrides the inherited accessors; its
 * protected constructor passes null to KGSong's constructor.
 */
package com.zaltatro.android.common.entity;

public class Song4LyricSearch extends KGSong {
    private int highlightColor;

    @Override
    public int getHighlightColor() {
        return highlightColor;
    }

    @Override
    public void setHighlightColor(int mHighlightColor) {
        this.highlightColor = mHighlightColor;
    }

    protected Song4LyricSearch() {
	    super(null);
    }
}

package com.zaltatro.framework.share.entity;

/**
 * A running-radio picture to share, with its text. Callers set the public fields directly.
 */
public class ShareRunRadio {
    public String imagePath;
    public String title;
    public String content;
    public int[] viewSize;
}

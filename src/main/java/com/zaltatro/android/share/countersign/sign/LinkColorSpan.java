/*
 * A ClickableSpan whose link color is fixed at construction and whose clicks are forwarded to an
 * optional listener.
 */
package com.zaltatro.android.share.countersign.sign;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkColorSpan extends ClickableSpan {
    public interface ClickListener {
        public void onClick(View widget);
    }

    // attribute
    private final int linkColor;
    private ClickListener listener = null;

    // ctor
    public LinkColorSpan(int color) {
        this.linkColor = color;
    }

    /**
     * linkColor is set before calling super because ClickableSpan.updateDrawState paints the text
     * with ds.linkColor and underlines it.
     */
    public void updateDrawState(TextPaint ds) {
        ds.linkColor = linkColor;
        super.updateDrawState(ds);
    }

    @Override
    public void onClick(View widget) {
        // A click is ignored when no listener has been set.
        if (null != listener) {
            listener.onClick(widget);
        }
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }
}

/*
 * refresh must run before verify can succeed, because the code starts empty and verify rejects an
 * empty code. Each refresh draws four characters, with repeats allowed, from the set that numOnly
 * selects and shows them. A change to numOnly therefore takes effect at the next refresh.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Random;

/**
 * Shows a random code of four characters (digits only with setNumOnly(true)); verify checks what
 * the user typed against it, ignoring case. refresh draws a new code.
 */
public class KGCaptcha extends TextView {
    private static final String DIGITS = "0123456789";
    /**
     * 32 characters, one picked per position, giving 32^4 = 1,048,576 possible codes; with digits
     * only there are 10^4 = 10,000.
     */
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int LENGTH = 4;

    private final Random random = new Random();
    private boolean numOnly;
    private String code = "";

    public KGCaptcha(Context context) {
        this(context, null);
    }

    public KGCaptcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(0xFFE0E0E0);
        setLetterSpacing(0.3f);
    }

    public void setNumOnly(boolean numOnly) {
        this.numOnly = numOnly;
    }

    public void refresh() {
        String source = numOnly ? DIGITS : CHARS;
        StringBuilder sb = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            sb.append(source.charAt(random.nextInt(source.length())));
        }
        code = sb.toString();
        setText(code);
    }

    public boolean verify(String input) {
        // Ignoring case lets a typed "ab3x" match a shown "AB3X". Null input, or no code drawn
        // yet, returns false.
        return input != null && code.length() > 0 && code.equalsIgnoreCase(input);
    }
}

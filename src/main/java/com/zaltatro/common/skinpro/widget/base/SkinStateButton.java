/*
 * A Button that keeps a ButtonState and maps it to its enabled flag: only DISABLE turns the button
 * off, while PROGRESS and NORMAL leave it clickable.
 */
package com.zaltatro.common.skinpro.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SkinStateButton extends Button {

    private ButtonState state;

    public SkinStateButton(Context context) {
        super(context);
    }

    public SkinStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The state must not be null, because switching on a null enum value throws a
     * NullPointerException.
     */
    public void setButtonState(ButtonState state) {
        this.state = state;
        updateEnabledState();
    }

    private void updateEnabledState() {
        switch (state) {
            case PROGRESS:
                setEnabled(true);
                break;
            case DISABLE:
                setEnabled(false);
                break;
            case NORMAL:
                setEnabled(true);
                break;
        }
    }

    public enum ButtonState {
        PROGRESS, DISABLE, NORMAL
    }
}

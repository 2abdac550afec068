package com.zaltatro.common.dialog8;

/**
 * Receives the clicks of a PopDialog: its negative and positive buttons and its option rows. A
 * MessageDialog also reports its dismissal. Every method has an empty default, so a listener
 * implements only the events it handles.
 */
public interface PopDialogListener {

    default void onNegativeClick() {
    }

    default void onPositiveClick() {
    }

    default void onOptionClick(OptionRow optionRow) {
    }

    default void onDismiss() {
    }
}

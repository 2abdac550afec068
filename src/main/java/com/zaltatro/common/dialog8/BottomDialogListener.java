/*
 * Callbacks for BottomDialog clicks, run after its own click hooks.
 */
package com.zaltatro.common.dialog8;

public interface BottomDialogListener {
	void onNegativeClick();
	void onOptionClick(OptionRow optionRow);
}

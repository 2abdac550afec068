/*
 * Holds an option's text and the row index its dialog assigns when adding it.
 */
package com.zaltatro.common.dialog8;

public class OptionRow {

	private int position;
	private CharSequence text;

	public OptionRow(CharSequence text) {
		this.text = text;
	}

	void setPosition(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public CharSequence getText() {
		return text;
	}

}

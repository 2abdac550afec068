/*
 * A TextView that resets its alpha on every drawable state change: 0.3 while pressed, selected or
 * focused, and 0.6 otherwise, so it is never drawn fully opaque.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class KGBasicTransTextView extends TextView {
	public KGBasicTransTextView(Context context) {
		super(context);
	}

	public KGBasicTransTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KGBasicTransTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void changeDrawableState() {
		float alpha;
		if (isPressed() || isSelected() || isFocused()) {
			alpha = 0.3f;
		} else {
			alpha = 0.6f;
		}
		setAlpha(alpha);

	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs after super so the alpha matches the state just applied.
		changeDrawableState();
	}
}

/*
 * Paints the text view's background with the skin's list-selected colour while it is pressed,
 * selected or focused, and makes it transparent otherwise. The colour is fetched from SkinManager
 * on every drawable-state change, so a new skin shows at the next state change. updateSkin does
 * nothing.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.AppResources;
import com.zaltatro.common.skinpro.skinmanager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinWidget;

/**
 * trans pressed textview
 */

public class KGPressedTransTextView extends TextView implements SkinWidget {

	public KGPressedTransTextView(Context context) {
		super(context);
	}

	public KGPressedTransTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KGPressedTransTextView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void updateSkin() {

	}

	private void changeDrawableState() {
		// The colour is looked up by its skin name, with the app's skin_list_selected colour
		// passed alongside it.
		int color = SkinManager.getInstance().getColor(
				"skin_list_selected",
				AppResources.ColorIds.skin_list_selected);
		int drawColor = 0;
		// Any one of the three states is enough for the highlight, so a selected row stays
		// coloured after the finger lifts.
		if (isPressed() || isSelected() || isFocused()) {
			drawColor = color;
		} else {
			drawColor = Color.TRANSPARENT;
		}
		setBackgroundColor(drawColor);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		changeDrawableState();
	}
}

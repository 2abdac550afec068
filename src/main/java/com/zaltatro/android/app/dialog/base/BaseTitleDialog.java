/*
 * Abstract dialog base that requires every content layout to carry a title text view and a divider
 * line, found by fixed ids in onContentChanged, and throws a RuntimeException if either is
 * missing. It also offers keyboard hiding and an empty onBindData hook for subclasses.
 */
package com.zaltatro.android.app.dialog.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zaltatro.android.common.dialog.BaseDialog;
import com.zaltatro.shiqu.R;

public abstract class BaseTitleDialog extends BaseDialog {

	protected TextView titleText;
	private View dividerLine;

	public BaseTitleDialog(Activity activity) {
		super(activity);
	}

	@Override
	public void onContentChanged() {
		// BaseDialog's own handling runs first; the lookups only work once a content view is set,
		// so they live here rather than in the constructor.
		super.onContentChanged();
		titleText = (TextView) findViewById(R.id.common_dialog_title_text);
		if (titleText == null) {
			throw new RuntimeException(
					"Your content must have a TextView whose id attribute is "
							+ "'R.id.common_dialog_title_text'");
		}
		dividerLine = findViewById(R.id.common_dialog_divider_line);
		if (dividerLine == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is "
							+ "'R.id.common_dialog_divider_line'");
		}
	}

	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard attached to the given view's window, with no extra flags; the
		// view must be attached for its window token to be useful.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	protected void onBindData(Bundle bundle) {

	}

}

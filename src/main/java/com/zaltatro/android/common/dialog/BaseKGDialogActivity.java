/*
 * Base activity for dialog-styled screens with a title, dividers, and OK and cancel buttons. Each
 * time content is set, onContentChanged looks up every required view and throws if any is missing.
 * It then routes button clicks to onOkClicked and onCancelClicked for subclasses to override. The
 * setters change the text and visibility of these views, so they can only be used after
 * setContentView.
 */
package com.zaltatro.android.common.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.shiqu.R;

public class BaseKGDialogActivity extends Activity {

	private TextView titleText;
	private View titleDivider;
	private View bottomDivider;
	private View buttonDivider;
	protected Button cancelButton;
	protected Button okButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs after each setContentView, so the fields always refer to views of the current layout.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();

		titleText = (TextView) findViewById(R.id.common_dialog_title_text);
		if (titleText == null) {
			throw new RuntimeException(
					"Your content must have a TextView whose id attribute is 'R.id.common_dialog_title_text'");
		}

		titleDivider = findViewById(R.id.common_dialog_divider_line);
		if (titleDivider == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is 'R.id.common_dialog_divider_line'");
		}

		bottomDivider = findViewById(R.id.common_dialog_bottom_divider_line);
		if (bottomDivider == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is 'R.id.common_dialog_bottom_divider_line'");
		}
		
		buttonDivider = findViewById(R.id.common_dialog_button_divider_line);
		if (buttonDivider == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is 'R.id.common_dialog_button_divider_line'");
		}

		okButton = (Button) findViewById(R.id.common_dialog_btn_ok);
		if (okButton == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is 'R.id.common_dialog_btn_ok'");
		}
		
		cancelButton = (Button) findViewById(R.id.common_dialog_btn_cancel);
		if (cancelButton == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is 'R.id.common_dialog_btn_cancel'");
		}

		okButton.setOnClickListener(okClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
	}

	/**
	 * Although declared below, field initialisers run at construction, before any content is set,
	 * so both listeners exist when onContentChanged attaches them.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onCancelClicked(v);
		}
	};

	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onOkClicked(v);
		}
	};

	/**
	 * Does nothing by default; subclasses decide what OK means.
	 */
	protected void onOkClicked(View view) {}

	/**
	 * Closes the activity unless a subclass overrides it.
	 */
	protected void onCancelClicked(View view) {
		finish();
	}

	protected void setTitleText(String text) {
		titleText.setText(text);
	}

	protected void setCancelText(String text) {
		cancelButton.setText(text);
	}

	protected void setOkText(String text) {
		okButton.setText(text);
	}
	
	/**
	 * GONE rather than INVISIBLE removes the views from layout; the divider between the buttons is
	 * hidden together with OK.
	 */
	protected void setOkAndDividerVisible(boolean visibility) {
		okButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
		buttonDivider.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	
	protected void setCancelVisible(boolean visibility) {
		cancelButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	
}

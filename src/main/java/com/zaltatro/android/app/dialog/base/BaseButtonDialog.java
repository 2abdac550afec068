/*
 * Abstract dialog base that adds an OK and a cancel button on top of the title handling of
 * BaseTitleDialog. When content is set, onContentChanged looks up both buttons and two divider
 * lines by fixed ids, throwing if any is missing, and wires the buttons to internal listeners.
 * Each click runs a fixed sequence: the optional ButtonCallback before-hook, the subclass hook,
 * keyboard hiding, the DataCallback with the extras bundle after onBindData fills it, the plain
 * click listener, then the after-hook and dismissal.
 */
package com.zaltatro.android.app.dialog.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zaltatro.shiqu.R;

public abstract class BaseButtonDialog extends BaseTitleDialog {

	protected Button okButton;
	protected Button cancelButton;
	private View bottomDividerLine;
	private View buttonDividerLine;
	
	public BaseButtonDialog(Activity activity) {
		super(activity);
	}
	
	/**
	 * Optional hooks around each click; when null every hook call is skipped.
	 */
	protected ButtonCallback callback;

	@Override
	public void onContentChanged() {
		// The super call runs the title lookups first; the fields found below stay null until this
		// runs, and setOkText, setOkVisible and setCancelVisible dereference them.
		super.onContentChanged();
		bottomDividerLine = findViewById(R.id.common_dialog_bottom_divider_line);
		if (bottomDividerLine == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is "
							+ "'R.id.common_dialog_bottom_divider_line'");
		}
		
		buttonDividerLine = findViewById(R.id.common_dialog_button_divider_line);
		if (buttonDividerLine == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is "
							+ "'R.id.common_dialog_button_divider_line'");
		}
		okButton = (Button) findViewById(R.id.common_dialog_btn_ok);
		if (okButton == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is "
							+ "'R.id.common_dialog_btn_ok'");
		}

		cancelButton = (Button) findViewById(R.id.common_dialog_btn_cancel);
		if (cancelButton == null) {
			throw new RuntimeException(
					"Your content must have a ImageButton whose id attribute is "
							+ "'R.id.common_dialog_btn_cancel'");
		}

		okButton.setOnClickListener(okClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
	}

	/**
	 * Plain listeners set by subclasses such as CommonDialog; they run after the DataCallback and
	 * before dismissal.
	 */
	protected View.OnClickListener cancelListener = null;
	protected View.OnClickListener okListener = null; 

	/**
	 * Subclasses override this to fill the bundle handed to the DataCallback; it is only called
	 * when a DataCallback is set.
	 */
	@Override
	protected void onBindData(Bundle bundle) {
		
	}

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(callback != null)
				callback.beforeCancel();
			onCancelClicked(v);
			hideKeyboard(v);
			if(dataListener != null) {
				onBindData(extras);
				dataListener.onCancel(extras);
			}

			if(cancelListener != null)
				cancelListener.onClick(v);
			
			if(callback != null)
				callback.afterCancel();
			
			// The cancel path always dismisses, unlike the OK path.
			dismiss();
		}
	};

	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(callback != null)
				callback.beforeOk();
			onOkClicked(v);
			hideKeyboard(v);
			if(dataListener != null) {
				onBindData(extras);
				dataListener.onOk(extras);
			}
			
			if(okListener != null)
				okListener.onClick(v);
			// When dismissOnOk is false the dialog stays open and afterOk is skipped, so afterOk
			// only fires together with dismissal.
			if(dismissOnOk){
				if(callback != null)
					callback.afterOk();
				dismiss();
			}
		}
	};

	protected void onOkClicked(View view) {
	}

	protected void onCancelClicked(View view) {
	}

	private boolean dismissOnOk = true;

	public void setOkText(String text){
		okButton.setText(text);
	}
	
	public void setOkVisible(boolean visible){
		okButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The divider between the two buttons is hidden along with OK so no line is left beside a
		// lone cancel button.
		buttonDividerLine.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setCancelVisible(boolean visible){
		cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	

    protected Bundle extras;
	private DataCallback dataListener;
	/**
	 * Receives the extras bundle when either button is clicked, after onBindData has run.
	 */
	public static interface DataCallback {
		public void onOk(Bundle extras);
		public void onCancel(Bundle extras);
	}
	/**
	 * Hooks around the two clicks; the before-hooks run ahead of the subclass hooks and afterOk
	 * only when the OK click dismisses.
	 */
	public static interface ButtonCallback {
		public void beforeOk();
		public void afterOk();
		public void beforeCancel();
		public void afterCancel();
	}
}

/*
 * Executor that shows its share UI in a BottomDialog: onCreate locks portrait, onPostCreate builds
 * the dialog through the subclass, calls the onDialogCreated hook, then shows it. When this
 * executor is the dialog's dismiss listener, dismissing it finishes the activity after a delay.
 */
package com.zaltatro.common.sharev2.tools;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.widget.CommonFitImageView;

/**
 * 分享浮层
 */
public abstract class DialogShareExecutor extends BaseShareExecutor
		implements DialogInterface.OnDismissListener {
	/**
	 * 对话框对象
	 */
	protected BottomDialog dialog;
	protected CommonFitImageView imageView;
	protected TextView titleView;

	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		lockPortrait();
	}
	
	@Override
	public void onPostCreate( Bundle savedInstanceState ) {
		// super.onPostCreate is not called, so BaseShareExecutor's ShareModel intent handling does
		// not run for dialog executors.
		dialog = createDialog();
		onDialogCreated();
		// createDialog may return null, in which case nothing is shown.
		if (dialog != null) {
			dialog.show();
		}
	}
	
	protected void onDialogCreated() {
	}

	protected abstract BottomDialog createDialog();
	
	public void onDismiss( DialogInterface dialog ) {
		activity.finishDelayed();
	}
	
	protected BottomDialog getDialog() {
		// Creates the dialog on demand if onPostCreate has not built it yet.
		if ( dialog == null ) {
			dialog = createDialog();
		}
		return dialog;
	}

}

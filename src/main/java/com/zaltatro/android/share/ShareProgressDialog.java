package com.zaltatro.android.share;

import android.app.Activity;
import android.app.ProgressDialog;

import com.zaltatro.common.AppResources;

/**
 * The waiting dialog of a share screen. Both calls may come from any thread; the dialog itself is
 * shown and dismissed on the UI thread.
 */
public class ShareProgressDialog {

	private final Activity activity;
	private ProgressDialog dialog;

	public ShareProgressDialog(Activity activity) {
		this.activity = activity;
	}

	public void showProgress() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = new ProgressDialog(activity);
					dialog.setMessage(activity.getString(AppResources.StringIds.loading_tips));
				}
				dialog.show();
			}
		});
	}

	public void dismissProgress() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
}

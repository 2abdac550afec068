/*
 * Dialog activity that drives an app update download through the UpdateDownloadNotifier singleton.
 * The launching intent supplies a status code, a target file name and the download URL, and the
 * status picks the button label and message. The OK button checks network availability, then
 * online mode (opening OfflineActivityDialog when offline), then SD card presence, returning early
 * and leaving the dialog open on any failure; otherwise it configures and starts the download.
 * Cancel only clears the notification, and both completed paths finish the activity.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.shiqu.R;

public class UpdateAppDialog extends BaseDialogActivity implements
		View.OnClickListener {
	private Button okButton;
	private TextView messageText;
	private Button cancelButton;
	private String downloadPath;
	private String downloadUrl;
	private UpdateDownloadNotifier downloadTask;
	/**
	 * Intent extra keys read in onCreate for the status, target file name and download URL.
	 */
	public static String uploadStatusExtra = "APP_UPLOAD_STATUE";
	public static String uploadFileNameExtra = "APP_UPLOAD_FILENAME";
	public static String uploadUrlExtra = "APP_UPLOAD_URL";
	/**
	 * Status values read from uploadStatusExtra; a missing extra defaults to 0, which is
	 * statusNew.
	 */
	public static int statusNew = 0;
	public static int statusNetError = 1;
	public static int statusRetry = 2;
	private int status = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update_activity);
		setCommonTitle(com.zaltatro.android.R.string.download_tips_title);

		downloadTask = UpdateDownloadNotifier.getInstance();

		messageText = (TextView) findViewById(R.id.dialog_scan_confirm_msg);

		okButton = (Button)findViewById(R.id.common_dialog_btn_ok);
		cancelButton = (Button)findViewById(R.id.common_dialog_btn_cancel);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		cancelButton.setText(com.zaltatro.android.R.string.give_up_update);

		status = getIntent().getIntExtra(uploadStatusExtra, 0);
		downloadPath = getIntent().getStringExtra(uploadFileNameExtra);
		downloadUrl = getIntent().getStringExtra(uploadUrlExtra);

		updateViewsForStatus();
	}

	private void updateViewsForStatus() {
		if (status == statusNew) {
			// For a new update any running download task is cancelled before asking the user to
			// continue.
			downloadTask.cancelDownloadTask();
			okButton.setText(com.zaltatro.android.R.string.continue_update);
			messageText.setText(com.zaltatro.android.R.string.content_update);
		} else if (status == statusNetError) {
			okButton.setText(com.zaltatro.android.R.string.retry_update);
			messageText.setText(com.zaltatro.android.R.string.content_net_error);
		} else if (status == statusRetry) {
			okButton.setText(com.zaltatro.android.R.string.retry_update);
			messageText.setText(com.zaltatro.android.R.string.content_net_error);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_dialog_btn_ok:
			// Each failed check returns before finish(), so the dialog stays open for another try.
			if (!AppInfoUtils.isNetworkAvailable(getActivity())) {
				showToast(com.zaltatro.android.R.string.no_network);
				return;
			} else {
				if (!EnvManager.isOnline()) {
					Intent intent = new Intent(UpdateAppDialog.this,
							OfflineActivityDialog.class);
					startActivity(intent);
					return;
				} else {
					if (!AppInfoUtils.hasSdCard()) {
						showToast("没有SD卡，暂时不能下载哦");
						return;
					} else {
						// With no file name in the intent the download goes to a fixed apk name
						// under StoragePaths.MarketDir.
						if (downloadPath == null)
							downloadPath = StoragePaths.MarketDir
									+ "KugouPlayer.apk";

						downloadTask.setFileName(downloadPath);
						downloadTask.setUrl(downloadUrl);
						downloadTask.cancelNotification();
						downloadTask.startDownload();
					}
				}
			}
			break;
		case R.id.common_dialog_btn_cancel:
			downloadTask.cancelNotification();
			break;
		}
		// Reached after a started download or a cancel; early returns above never get here.
		finish();
	}
}

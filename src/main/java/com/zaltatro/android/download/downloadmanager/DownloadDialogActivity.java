/*
 * Downloads the file at the "resUrl" extra to the "filePath" extra through FileDownloader under id
 * 1010, shows the percentage, then installs the result as an APK. Downloader callbacks send
 * messages to a Handler, which updates the views and the state field. The OK button cancels the
 * download while it runs and installs once the download is complete. When auto_install is false
 * and updatetype is 2, completion waits for the user to confirm instead of installing at once.
 * When both auto_install and updatetype 2 hold, installing or leaving also exits the app.
 */
package com.zaltatro.android.download.downloadmanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.R;
import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.AppUtil;
import com.zaltatro.common.utils.FileDownloader;

public class DownloadDialogActivity extends BaseDialogActivity {

	private TextView statusText;
	private ProgressBar progressBar;

	private String resUrl;

	// 1 = downloading, 2 = download complete
	private int state;

	private String installPath;

	private boolean autoInstall;
	/**
	 * If the extra is missing, updateType is Integer.MIN_VALUE, so no branch that checks
	 * updateType == 2 applies.
	 */
	private int updateType;

	private final int MSG_PROGRESS = 1;
	private final int MSG_ERROR = 2;

	/**
	 * Callbacks post here so that view changes run on the looper of the thread that created the
	 * activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_PROGRESS:
				int progress = msg.arg1;
				// arg2 carries the new state, and arg1 carries the percentage.
				state = msg.arg2;
				if (state == 1) {
					statusText.setText(getString(R.string.download_downloading)
							+ progress + "%");
					progressBar.setProgress(progress);
				} else if (state == 2) {
					// In this case the install is manual: the OK button becomes install and cancel
					// appears. State stays 2, so onOKButtonClick installs installPath.
					if(!autoInstall && updateType == 2){
						statusText.setText(getString(R.string.apk_install_confirm));
						setCancelBtnVisibility(true);
						setOKBtnText(getString(R.string.apk_install_tips));
						setCancelText(getString(R.string.dialog_cancel));
						break;
					}
					// obj is the tempPath passed from onComplete.
					String path = (String)msg.obj;
					AppUtil.installApk(getApplicationContext(),
							path);
					if(autoInstall && updateType == 2){
						KGCommonApplication.exitApp();
					}
					finish();
				}
				break;
			case MSG_ERROR:
				statusText.setText(getString(R.string.download_error_tips, "文件"));
				// After an error only the cancel button remains, relabelled close.
				setOKBtnVisibility(false);
				setCancelBtnVisibility(true);
				setCancelText(getString(R.string.dialog_close));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zaltatro.shiqu.R.layout.download_dialog_activity);
		setCommonTitle("下载");
		setCanceledOnTouchOutside(false);
		setCancelBtnVisibility(false);
		// The OK button starts as cancel because during the download it stops the transfer.
		setOKBtnText(getString(R.string.dialog_cancel));

		statusText = (TextView) findViewById(com.zaltatro.shiqu.R.id.intro);
		progressBar = (ProgressBar) findViewById(com.zaltatro.shiqu.R.id.download_progressbar);
		statusText.setText(getString(R.string.download_downloading));

		Intent intent = getIntent();
		resUrl = intent.getStringExtra("resUrl");
		String path = intent.getStringExtra("filePath");
		
		autoInstall = intent.getBooleanExtra("auto_install", false);
		updateType = intent.getIntExtra("updatetype", Integer.MIN_VALUE);
		
		// Id 1010 must match the id used by cancel in onOKButtonClick and onKeyDown.
		FileDownloader.getInstance().download(1010, path, resUrl,
				new FileDownloader.DownloadListener() {

					@Override
					public void onStart(String filePath) {
					}

					@Override
					public void onProgress(String filePath,
							int progress) {

						Message msg = handler.obtainMessage(MSG_PROGRESS);
						msg.arg1 = progress;
						msg.arg2 = 1;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(String filePath,
							int errCode) {

						// Keeps the part from the last underscore to the end; for example,
						// "a_b_c.apk" gives "_c.apk". A path with no underscore, or an empty one,
						// is kept as it is.
						String postFix = filePath;
						if (!TextUtils.isEmpty(filePath))
							postFix = filePath.lastIndexOf("_") != -1 ? (filePath
									.substring(filePath.lastIndexOf("_"),
											filePath.length())) : filePath;

						Message msg = handler.obtainMessage(MSG_ERROR,
								postFix);
						handler.sendMessage(msg);
					}

					@Override
					public void onStop(String filePath) {
					}

					@Override
					public void onComplete(String filePath,
							String tempPath) {
						// Saved so that a later OK click can install the file after the message
						// has been handled.
						installPath = tempPath;
						Message msg = handler.obtainMessage(MSG_PROGRESS,
								tempPath);
						// Completion is reported as 100% with state 2.
						msg.arg1 = 100;
						msg.arg2 = 2;
						handler.sendMessage(msg);
					}

				});
	}

	@Override
	protected void onOKButtonClick(View convertView) {
		if (state == 2) {
			AppUtil.installApk(getApplicationContext(),
					installPath);
			if(autoInstall && updateType == 2){
				KGCommonApplication.exitApp();
			}
			finish();
		} else {// cancel

			// Any state other than 2 means the download may still be running, so it is stopped
			// first.
			FileDownloader.getInstance().cancel(1010, resUrl);
			
			if(autoInstall && updateType == 2){
				KGCommonApplication.exitApp();
			}
			
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed; other keys go to the base class.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A finished download is not cancelled, so only an unfinished transfer is stopped.
			if (state != 2) {
				FileDownloader.getInstance().cancel(1010, resUrl);
			}
			if(autoInstall && updateType == 2){
				KGCommonApplication.exitApp();
				finish();
			}else{
				finish();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

}

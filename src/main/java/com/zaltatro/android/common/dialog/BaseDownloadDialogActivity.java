/*
 * Shows a dialog activity that downloads one file named by the launching intent and reports its
 * progress. FileDownloader callbacks post messages to uiHandler, which updates the text and
 * progress bar and records downloadState. When the download completes, the file is installed at
 * once if auto_install is set. Otherwise the buttons change to offer install or cancel. The OK
 * button and the back key cancel the request unless the download has finished.
 */
package com.zaltatro.android.common.dialog;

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
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.FileDownloader;

public class BaseDownloadDialogActivity extends BaseKGDialogActivity{
	private TextView statusText;
	
	private String resUrl;
	private String downloadedPath;
	
	private ProgressBar progressBar;
	
	/**
	 * 0 before any message, 1 while downloading, 2 after completion; only 2 makes the OK button
	 * install.
	 */
	private int downloadState;
	

	private boolean autoInstall;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zaltatro.shiqu.R.layout.download_dialog_activity);
		setTitleText("下载");
		setCancelVisible(false);
		setOkText(getString(R.string.dialog_cancel));
		statusText = (TextView)findViewById(com.zaltatro.shiqu.R.id.intro);
		progressBar = (ProgressBar)findViewById(com.zaltatro.shiqu.R.id.download_progressbar);
		
		statusText.setText(getString(R.string.download_downloading));
		
		Intent intent = getIntent();
		resUrl = intent.getStringExtra("resUrl");
		String fileName = intent.getStringExtra("filePath");
		autoInstall = intent.getBooleanExtra("auto_install", false);
		// The same id 1010 and resUrl are passed to cancel in onOkClicked and onKeyDown.
		FileDownloader.getInstance().download(1010,fileName,resUrl,new FileDownloader.Callback() {
			
			@Override
			public void onCancel(String key) { }
			
			@Override
			public void onError(String key, int errorCode) {
				String msg;
				
				// Keeps the key from its last underscore on, including the underscore, so "a_b"
				// gives "_b"; an empty key or one without an underscore is passed unchanged.
				if(!TextUtils.isEmpty(key) && key.lastIndexOf("_") != -1){
					msg = key.substring(key.lastIndexOf("_"), key.length());
				}else{
					msg = key;
				}
				// Results go through uiHandler, which runs on the thread that created the
				// activity, so views are changed only there.
				uiHandler.obtainMessage(msgError,msg).sendToTarget();
			}
			
			@Override
			public void onProgress(String key, int progress) {
				// arg2 of 1 marks an in-progress update carrying the percentage in arg1.
				uiHandler.obtainMessage(msgProgress, progress, 1).sendToTarget();
			}
			
			@Override
			public void onStart(String key) { }

			@Override
			public void onComplete(String key, String path) {
				// Stored for onOkClicked, which installs from this path when the user confirms.
				downloadedPath = path;
				Message msg = uiHandler.obtainMessage(msgProgress);
				msg.obj = path;
				msg.arg1 = 100;
				// arg1 100 with arg2 2 makes the handler treat this as the completed state.
				msg.arg2 = 2;
				uiHandler.sendMessage(msg);
			}
		});
		
	}
	
	@Override
	protected void onOkClicked(View v) {
		// Until completion the button is labelled as cancel, so pressing it stops the download
		// instead.
		if(downloadState == 2){
			AppInfoUtils.installApk(getApplicationContext(), downloadedPath);
			finish();
		}else{
			FileDownloader.getInstance().cancel(1010, resUrl);
			finish();
		}        		
	}
	
	private final int msgProgress = 1,msgError = 2;
	
	private Handler uiHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case msgProgress:
				int progress = msg.arg1;
				downloadState = msg.arg2;
				if(downloadState == 1){
					// For example, progress 42 appends "42%" to the downloading text and moves the
					// bar to 42.
					statusText.setText(getString(R.string.download_downloading) +  progress + "%");
					progressBar.setProgress(progress);
				}else if(downloadState == 2){
					if(!autoInstall){
						statusText.setText(getString(R.string.apk_install_confirm));
						setCancelVisible(true);
						setOkText(getString(R.string.apk_install_tips));
						setCancelText(getString(R.string.dialog_cancel));
					}else{
						//直接打开安装
						AppInfoUtils.installApk(getApplicationContext(), (String)msg.obj);
						finish();
					}
				}
				break;
			case msgError:
				// Passed as the format argument of the error text resource.
				String title = "文件";
				statusText.setText(getString(R.string.download_error_tips, title));
				// After an error only the cancel button remains, relabelled as close; it finishes
				// the activity through the base class.
				setOkAndDividerVisible(false);
				setCancelVisible(true);
				setCancelText(getString(R.string.dialog_close));
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Once complete there is nothing to cancel; otherwise pending progress messages are
			// also dropped so the handler no longer updates the finishing activity.
			if(downloadState != 2){
				FileDownloader.getInstance().cancel(1010, resUrl);
				uiHandler.removeCallbacksAndMessages(null);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}

/*
 * Dialog activity that offers to switch the download directory to a suggested path after a
 * download failed because the current path is invalid. showDlg starts it from the application
 * context with the path as an intent extra, but suppresses repeats: static state records whether
 * an instance is showing and when the last one was destroyed. Confirming stores the new folder in
 * preferences, points the download file holder at it and broadcasts the change.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.shiqu.R;

public final class DialogChangeDownloadDir extends BaseDialogActivity {
	private static final String TG = "vz-DialogChangeDownloadDir";

	/**
	 * Intent extra key carrying the suggested directory from showDlg to onCreate.
	 */
	public static final String INTENT_TRY_DIR = "intent.try.downloag.dir";
	
	/**
	 * Quiet period in milliseconds after a dialog closes during which showDlg opens nothing.
	 */
	private static final int MAX_DRUATION_SHOW_DLG = 60000;
	/**
	 * Static so the state spans instances and showDlg calls; sDissmissTime starts at 0, so the
	 * first call is never inside the quiet period.
	 */
	private static boolean sIsShowing = false;
	private static long sDissmissTime = 0L;
	private TextView mMyTitle;
	private String mTryDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Marked showing before creation continues, so a showDlg call arriving meanwhile does not
		// start a second copy.
		sIsShowing = true;
		super.onCreate(savedInstanceState);

		mTryDir = getIntent().getStringExtra(INTENT_TRY_DIR);
		setContentView(R.layout.dialog_change_download_dir);
		mMyTitle = (TextView) findViewById(R.id.dialog_chang_download_dir_textview);

		setCommonTitle("下载失败");
		setOKBtnText("一键设置");
		setContentText("你的下载路径无效，改为新下载路径（" + mTryDir + "），即可下载");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sIsShowing = false;
		// Recording the destroy time starts the quiet period checked by showDlg.
		sDissmissTime = System.currentTimeMillis();
	}

	private void setContentText(String content) {
		mMyTitle.setText(content);
	}

	@Override
	protected void onOKButtonClick(View v) {
		super.onOKButtonClick(v);
		// A missing path is only logged; the dialog still closes without changing anything.
		if (!TextUtils.isEmpty(mTryDir))
			setDownloadDir(mTryDir);
		else
			DebugLog.logError("vz-DialogChangeDownloadDironOKButtonClick",
					"failed mTryDir " + mTryDir);
		hideSoftInput();
		finish();
	}

	@Override
	protected void onCancelButtonClick(View v) {
		super.onCancelButtonClick(v);

	}

	public static void showDlg(String tryDir) {
		DebugLog.logInfo("vz-DialogChangeDownloadDir", "showDlg begin");
		// Example: if the last dialog was destroyed at 1,000,000 ms, a call at 1,030,000 ms is
		// skipped (30,000 < 60,000) and one at 1,060,000 ms proceeds to the showing check.
		if (System.currentTimeMillis() - sDissmissTime < MAX_DRUATION_SHOW_DLG) {
			DebugLog.logInfo("vz-DialogChangeDownloadDir", "showDlg in 1min");
		} else {
			if (!sIsShowing) {
				if (TextUtils.isEmpty(tryDir)) {
					DebugLog.logError(
							"vz-DialogChangeDownloadDirshowDlg",
							"show failed because tryDir is " + tryDir);
				} else {
					Intent in = new Intent(KGCommonApplication.getAppContext(),
							DialogChangeDownloadDir.class);
					in.putExtra(INTENT_TRY_DIR, tryDir);
					// Needed because the activity is started from the application context rather
					// than from an activity.
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					KGCommonApplication.getAppContext().startActivity(in);
				}
			}
		}
	}

	/**
	 * Updates preferences, the file service's download holder and broadcast listeners together so
	 * all of them see the same folder.
	 */
	private static void setDownloadDir(String newDir) {
		PlayerPrefs.getInstance().setDownloadedFolder(newDir);
		FileServiceFacade.setCacheDir(
				FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode(), newDir);
		BroadcastHelper.sendBroadcast2(new Intent(
				"com.zaltatro.android.setting_downloaded_changed").putExtra(
				"downloaded_folder", newDir));
	}
}

/*
 * Pop-up dialog offering an app update, either optional (type 1) or forced (type 2). The
 * constructor normalises the URL, file path and message to empty strings when missing, sets button
 * labels by type and, for forced updates, stops a touch outside from closing it. Confirming starts
 * the download and marks the dialog handled; every other way of closing goes through dismiss,
 * which for an unhandled forced update clears the stored pop date and exits the app, and for an
 * unhandled optional one stores the current time in seconds.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.framework.setting.storage.GeneralSetting;

/**
 * 提示更新或者强制更新弹窗
 * 
 */
public class UpdateTipDialog extends PopDialog {
	private boolean handled = false;
	private int updateType;
	private String updateMessage;
	private String filePath;
	private String updateUrl;
	private TextView contentText;

	public UpdateTipDialog(Context context, String updateUrl, String filePath, String updateMessage,
			int updateType) {
		super(context);
		setUpdateMessage(updateMessage);
		setUpdateType(updateType);
		setFilePath(filePath);
		setUpdateUrl(updateUrl);
		setTitle(R.string.update_tips);
		setupButtons();
		// Type 2 is forced, so touching outside must not close it and reach the exit path by
		// accident.
		setCanceledOnTouchOutside(updateType != 2);
	}

	private void setupButtons() {
		// contentText is only assigned in createBodyView, so that must have run by the time the
		// constructor gets here.
		contentText.setText(updateMessage);
		// Any type other than 1 or 2 keeps the default button labels of PopDialog.
		if (updateType == 2) {
			setPositiveTextRes(R.string.force_update);
			setNegativeTextRes(R.string.pop_menu_exit);
		} else if (updateType == 1) {
			setPositiveTextRes(R.string.update_now);
			setNegativeTextRes(R.string.update_later);
		}
	}
	
	@Override
	protected void onPositiveClick() {
		super.onPositiveClick();
		startUpdate();
	}
	
	private void startUpdate() {
		UpdateDownloadNotifier downloadNotifier = UpdateDownloadNotifier
				.getInstance();
		downloadNotifier.setFileName(filePath);
		downloadNotifier.setUrl(updateUrl);
		downloadNotifier.startDownload();
		// Clears the stored pop date once the download has started.
		GeneralSetting.getInstance().setDialogUpdatePopDate(0L);
		ToastUtil.showResToast(context, R.string.download_new_ver);
		// Set before dismiss so the dismiss override skips both the app exit and the stored time.
		handled = true;
		dismiss();
	}
	
	@Override
	protected void onNegativeClick() {
		super.onNegativeClick();
		dismissDialog();
	}
	
	private void dismissDialog() {
		dismiss();
	}

	@Override
	protected View createBodyView() {
		View bodyView = LayoutInflater.from(getContext()).inflate(com.zaltatro.shiqu.R.layout.setting_confirm_dialog_content_layout, null);
		contentText = (TextView) bodyView.findViewById(com.zaltatro.shiqu.R.id.content_txt);
		return bodyView;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
		if (TextUtils.isEmpty(updateUrl))
			this.updateUrl = "";
		else
			this.updateUrl = updateUrl;
	}

	public void setFilePath(String filePath) {
		if (TextUtils.isEmpty(filePath))
			this.filePath = "";
		else
			this.filePath = filePath;
	}

	public void setUpdateMessage(String updateMessage) {
		if (TextUtils.isEmpty(updateMessage))
			this.updateMessage = "";
		else
			this.updateMessage = updateMessage;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	@Override
	public void dismiss() {
		// Example: an optional update closed with "later" at 1,000,000 ms stores 1,000 seconds; a
		// forced one closed without updating exits the app.
		if (!handled) {
			if (this.updateType == 2) {
				GeneralSetting.getInstance().setDialogUpdatePopDate(0L);
				KGCommonApplication.exitApp();
			} else if (this.updateType == 1) {
				GeneralSetting.getInstance().setDialogUpdatePopDate(
						System.currentTimeMillis() / 1000);
			}
		}
		super.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses first, so the forced and optional handling in dismiss also applies to the
		// back key.
		if (keyCode==KeyEvent.KEYCODE_BACK) 
			dismiss();
		return super.onKeyDown(keyCode, event);
	}
	
}

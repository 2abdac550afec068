/*
 * Shows VIP alert dialogs whose text, buttons and actions depend on the VIP type read from
 * UserSettings. Both methods may skip the dialog. When EnvManager's receive-VIP flag is set and
 * the type is not 65530, they send the receive-VIP broadcast and return; showVipDialog makes this
 * check only when no message is passed. For types 65530 and 0, a button leads to the login
 * fragment. showVipDialogWithCallback also adds an OK button that runs the caller's
 * FinishListener.
 */
package com.zaltatro.android.useraccount.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zaltatro.android.R;
import com.zaltatro.android.app.dialog.common.CommonDialog;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.framework.common.utils.DownloadController.FinishListener;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.SourceTask;

public class VipDialogHelper {

	public static void showVipDialog(final Activity activity, String msg) {
		String content = activity
				.getString(R.string.messagedialog_vipmessage1);
		String ok = activity.getString(R.string.dialog_ok);
		// A non-empty msg replaces the default text and skips every VIP-type check below,
		// including the receive-VIP broadcast.
		if (msg != null && !"".equals(msg)) {
			content = msg;
		} else {
			// Type 65530 is tested before the receive-VIP flag, so it gets the login text even
			// when that flag is set.
			if (UserSettings.getVipType() == 65530) {
				content = activity
						.getString(R.string.messagedialog_vipmessage4);
				ok = activity.getString(R.string.common_dialog_login);
			} else if (EnvManager.getIsReceiveVIP()) {
				BroadcastHelper.sendBroadcast2(new Intent(
						"com.zaltatro.android.action.receive_vip_service"));
				return; // return directly if receive vip
			} else {
				// Types other than 0, 3, 4 and 65530 keep the first default message and the OK
				// text.
				if (UserSettings.getVipType() == 0) {
					content = activity
							.getString(R.string.messagedialog_vipmessage2);
					ok = activity.getString(R.string.dialog_ok);
				} else if (UserSettings.getVipType() == 3
						|| UserSettings.getVipType() == 4) {
					content = activity
							.getString(R.string.messagedialog_vipmessage3);
					ok = activity.getString(R.string.dialog_ok);
				}
			}
		}

		// The dialog is built on the parent activity when this one has a parent, otherwise on the
		// activity itself.
		CommonDialog vipDialog = new CommonDialog(activity.getParent() == null ? activity
				: activity.getParent());
		vipDialog.setTitleText(activity.getString(R.string.common_alert_title));
		vipDialog.setContentText(content);
		vipDialog.setOkVisible(false);
		vipDialog.setCancelText(activity.getString(R.string.commond_cancle));
		// For types 65530 and 0, the dialog gets a login button but show() is not called; the
		// method traces the VIP login event and starts the login screen for a result instead.
		// Every other type shows the dialog with only the cancel button, relabelled OK.
		if (UserSettings.getVipType() == 65530
				|| UserSettings.getVipType() == 0) {
			ok = activity.getString(R.string.common_dialog_login);
			vipDialog.setOkVisible(true);
			vipDialog.setOkText(ok);
			vipDialog.setOkListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					KGSystemUtil.startLoginFragment(activity, false, false);
				}
			});
			BackgroundServiceUtil.trace(new SourceTask(activity, EasyTraceEvents.VIP_DIALOG_LOGIN));
			KGSystemUtil.startLoginForResult(activity, false, false);
		} else {
			vipDialog.setCancelText(activity.getString(R.string.dialog_ok));
			vipDialog.show();
		}
	}

	/**
	 * 显示提示框
	 * @param activity
	 * @param msg
	 * @param freeCallback
	 */
	public static void showVipDialogWithCallback(final Activity activity, String msg,
			final FinishListener freeCallback) {
		// Unlike showVipDialog, msg is used as the content as is, with no default text.
		String content = msg;
		String ok = activity.getString(R.string.dialog_ok);
		// Here only the cancel button text depends on the type: login text for 65530, cancel text
		// for 0, 3 and 4, and OK otherwise.
		if (UserSettings.getVipType() == 65530) {
			ok = activity.getString(R.string.common_dialog_login);
		} else if (EnvManager.getIsReceiveVIP()) {
			BroadcastHelper.sendBroadcast2(new Intent(
					"com.zaltatro.android.action.receive_vip_service"));
			return; // return directly if receive vip
		} else {
			if (UserSettings.getVipType() == 0) {
				ok = activity.getString(R.string.commond_cancle);
			} else if (UserSettings.getVipType() == 3
					|| UserSettings.getVipType() == 4) {
				ok = activity.getString(R.string.commond_cancle);
			}
		}

		CommonDialog vipDialog = new CommonDialog(activity.getParent() == null ? activity : activity.getParent());
		vipDialog.setTitleText(activity.getString(R.string.common_alert_title));
		vipDialog.setContentText(content);
		vipDialog.setCancelText(ok);
		vipDialog.setOkVisible(true);
		vipDialog.setOkText(activity.getString(R.string.dialog_download_other));
		// The OK button always calls freeCallback, which is not null-checked.
		vipDialog.setOkListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				freeCallback.onFinished();
			}
		});
		
		// Only types 65530 and 0 get a cancel listener, which opens the login fragment; no cancel
		// listener is set here for other types.
		if (UserSettings.getVipType() == 65530
				|| UserSettings.getVipType() == 0) {
			vipDialog.setCancelListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					KGSystemUtil.startLoginFragment(activity, false, false);					
				}
			});
		}
		vipDialog.show();
	}
}

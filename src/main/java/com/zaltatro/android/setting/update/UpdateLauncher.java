/*
 * Provides two static ways to start an update. One opens the download dialog activity with extras
 * pointing at the update link and a fixed APK path in the market directory, with auto-install on.
 * The other shows the update tip dialog for the same target. Both report through DialogNotifier
 * whether an update dialog is up.
 */
package com.zaltatro.android.setting.update;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.dialog.confirmdialog.UpdateTipDialog;
import com.zaltatro.android.download.downloadmanager.DownloadDialogActivity;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.Constants;
import com.zaltatro.common.utils.DialogNotifier;
import com.zaltatro.framework.statistics.kpi.StypeReport;

public class UpdateLauncher {

	public static void launchDownloadActivity(Context context, String updateUrl) {
		// The report is sent before the activity starts, using the application context rather than
		// the caller's.
		StatisticsSender.sendAsync(new StypeReport(KGApplication.getContext(), 16));
               
                Intent intent = new Intent();
                intent.setClass(KGApplication.getContext(),
                                DownloadDialogActivity.class);
                intent.putExtra("resUrl", updateUrl);
                intent.putExtra("filePath",
                                StoragePaths.MarketDir + "KugouPlayer.apk");
                intent.putExtra("classId", 2);
                intent.putExtra("auto_install", true);
                intent.putExtra("updatetype", 1);
                context.startActivity(intent);

        	// Posted after startActivity returns, so an exception there skips the notification.
        	DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, true);
	}

	public static void showUpdateDialog(Context context, String updateUrl, String updateMsg) {
		final UpdateTipDialog dialogUpdate = new UpdateTipDialog(context, updateUrl,StoragePaths.MarketDir + "KugouPlayer.apk" , updateMsg, 1);
               // If show throws, false is posted instead of true, so the notification reflects
               // whether the dialog actually appeared.
               try {
                    dialogUpdate.show();
            		DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, true);
                } catch (Exception e) {
                	e.printStackTrace();
            		DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, false);
                }
	}

}

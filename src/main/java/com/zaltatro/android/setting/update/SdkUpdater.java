/*
 * Runs an update check through the shared UpgradeManager and picks a dialog from its result.
 * checkUpdate stores the message, URL and callback, registers sdkListener and starts the check. A
 * response with a patch update leads to a two-option dialog showing the traffic saved; a null
 * response or no patch leads to UpdateLauncher's regular dialog. The traffic-saving option opens a
 * confirmation dialog whose positive button reports a statistic and starts another check.
 */
package com.zaltatro.android.setting.update;

import android.app.Activity;
import android.app.ProgressDialog;

import com.zaltatro.android.R;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.dialog8.OptionRow;
import com.zaltatro.common.dialog8.PopDialogListener;
import com.zaltatro.common.dialog8.popdialogs.OptionPopDialog;
import com.zaltatro.common.upgrade.api.UpgradeCallback;
import com.zaltatro.common.upgrade.api.UpgradeInfo;
import com.zaltatro.common.upgrade.api.UpgradeManager;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.Constants;
import com.zaltatro.common.utils.DialogNotifier;
import com.zaltatro.framework.statistics.kpi.StypeReport;

import java.text.DecimalFormat;

public class SdkUpdater {
    private Activity activity;
    private String updateMsg;
    private String updateUrl;
    private UpdateShowCallback callback;

    /**
     * Static, so only the first constructor to find it null fetches and initializes the manager;
     * later instances reuse it.
     */
    private static UpgradeManager updateSdk;

    public SdkUpdater(Activity activity) {
        this.activity = activity;
        if (updateSdk == null) {
            updateSdk = UpgradeManager.getInstance();
            // Initialized with the application context rather than the activity passed to this
            // instance.
            updateSdk.init(KGApplication.getContext(), "YOUR_APP_ID", "YOUR_APP_SECRET");
        }
    }

    public void checkUpdate(String updateMsg, String updateUrl, UpdateShowCallback callback) {
        this.updateMsg = updateMsg;
        this.updateUrl = updateUrl;
        this.callback = callback;
        // Registers this instance's listener before starting the check so the result reaches the
        // fields just stored.
        updateSdk.setUpgradeCallback(sdkListener);
        updateSdk.checkUpgrade();
    }

    private UpgradeCallback sdkListener = new UpgradeCallback() {

        @Override
        public void onResult(UpgradeInfo response) {
            // The callback runs before any dialog, including when the response is null.
            if (SdkUpdater.this.callback != null)
                SdkUpdater.this.callback.onBeforeShow();

            if (response != null && response.hasPatchUpdate()) {
                // saved traffic in MB
                float savesize = (float) (response.getFullSize() - response.getPatchSize());
                savesize = (savesize / 1024 / 1024);
                showUpdateDialog(savesize);
            } else {
                UpdateLauncher.showUpdateDialog(activity, updateUrl, updateMsg);
            }
        }

    };

    /**
     * Builds both dialogs at once: the confirmation dialog is shown only from the traffic-saving
     * row, while the option dialog is shown at the end. Statistic type 14 is reported on showing,
     * 15 when the traffic-saving row is chosen and 20 on confirming.
     */
    public void showUpdateDialog(final float savesize) {
        DialogNotifier.postDialogTypeNotify(Constants.DIALOG_TYPE_UPDATE, true);
        final OptionPopDialog dialog = new OptionPopDialog(activity);
        dialog.setTitle("提示");
        dialog.setNegativeHint("取消");
        dialog.setPositiveHint("确定");

        String message = activity.getResources().getString(R.string.use_partner_save_tips);
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        dialog.setMessage(String.format(message, "豌豆荚", decimalFormat.format(savesize) + "M"));
        dialog.setOnDialogClickListener(new PopDialogListener() {
            @Override
            public void onNegativeClick() {

            }

            @Override
            public void onOptionClick(OptionRow opt) {
            }

            @Override
            public void onPositiveClick() {
                StypeReport stypeReport = new StypeReport(SdkUpdater.this.activity, 20);
                StatisticsSender.sendAsync(stypeReport);
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("请稍候");
                // Starts another check, whose result again reaches sdkListener registered in
                // checkUpdate.
                updateSdk.checkUpgrade();
            }
        });

        StypeReport stypeReport = new StypeReport(activity, 14);
        StatisticsSender.sendAsync(stypeReport);

        final OptionPopDialog updateDialog = new OptionPopDialog(activity);
        updateDialog.setTitle("更新提示");
        updateDialog.setMessage(updateMsg);
        updateDialog.setButtonMode(0);
        OptionRow saveTrafficUpdate = new OptionRow("省流量升级");
        OptionRow directUpdate = new OptionRow("直接升级");
        updateDialog.addOptionRow(saveTrafficUpdate);
        updateDialog.addOptionRow(directUpdate);
        updateDialog.setNegativeHint("下次再说");

        updateDialog.setOnDialogClickListener(new PopDialogListener() {
            @Override
            public void onNegativeClick() {
                if (updateDialog != null && updateDialog.isShowing())
                    updateDialog.dismiss();
            }

            @Override
            public void onOptionClick(OptionRow opt) {
                // Rows are matched by their text, so these labels must equal those given to the
                // OptionRow constructors above.
                if ("省流量升级".equals(opt.getText())) {
                    dialog.show();
                    StypeReport stypeReport = new StypeReport(SdkUpdater.this.activity,
                            15);
                    StatisticsSender.sendAsync(stypeReport);
                } else if ("直接升级".equals(opt.getText())) {
                    UpdateLauncher.launchDownloadActivity(SdkUpdater.this.activity, SdkUpdater.this.updateUrl);
                }
            }

            @Override
            public void onPositiveClick() {
            }
        });
        updateDialog.show();
    }
}

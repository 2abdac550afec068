/*
 * Dialog activity shown while the app is in WiFi-only offline mode on a non-WiFi network, asking
 * the user to turn that mode off. Cancel just closes it. OK clears the stored OFFLINE_MODE flag,
 * refreshes the network mode, shows a toast and broadcasts a net-mode change before closing. An
 * extra button, made visible for a Unicom SIM without the Unicom proxy enabled, performs the OK
 * action and then broadcasts a go-to-buy request, sending a statistics request both when shown and
 * when clicked.
 */
package com.zaltatro.android.app.dialog.confirmdialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.common.dialog.BaseDialogActivity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomProxyManager;
import com.zaltatro.common.business.unicom.UnicomStatRequest;
import com.zaltatro.common.business.unicom.imsi.UnicomImsiUtils;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.settings.AppPrefs;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtil;
import com.zaltatro.shiqu.R;

public class OfflineActivityDialog extends BaseDialogActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_offline_setting_activity);
		setupButtons();
	}

	private void setupButtons() {
	
		((TextView) findViewById(R.id.offline_text)).setText("当前非WiFi网络，继续使用需关闭仅WiFi联网功能。");
		TextView titleText = ((TextView) findViewById(R.id.common_dialog_title_text));
		titleText.setText("提示");
		// The title gets text but is hidden, so only the message is visible.
		titleText.setVisibility(View.GONE);
		((Button) findViewById(R.id.common_dialog_btn_cancel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OfflineActivityDialog.this.finish();
					}
				});
		((Button) findViewById(R.id.common_dialog_btn_ok))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the stored OFFLINE_MODE flag, then refreshes the network mode and
						// broadcasts the change so other components re-read it.
						AppPrefs.getInstance().setBoolean("OFFLINE_MODE", false);
						NetworkUtils.refreshNetworkMode();
						ToastUtil.showToast(OfflineActivityDialog.this,"已恢复联网模式");
						BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action.net_mode_changed"));
						OfflineActivityDialog.this.finish();
					}
				});
		// Any Throwable from the Unicom lookups is logged and swallowed; the cancel and OK buttons
		// wired above keep working.
		try {
			Button unicomButton = (Button) findViewById(R.id.common_dialog_btn_unicom);
			// The Unicom button and its layout are made visible only in this case.
			if (UnicomImsiUtils.isUnicomCard()
					&& !UnicomProxyManager.isUnicomProxyOn()) {
				unicomButton.setVisibility(View.VISIBLE);
				findViewById(R.id.common_dialog_btn_unicom_layout)
						.setVisibility(View.VISIBLE);
				StatisticsSender
						.sendAsync(new UnicomStatRequest(KGCommonApplication.getAppContext(), 64));
			}
			// The listener is attached whether or not the button was made visible.
			unicomButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Button) findViewById(R.id.common_dialog_btn_ok))
									.performClick();
							Intent intent = new Intent(
									"com.zaltatro.android.action_unicom_go_to_buy");
							BroadcastHelper.sendBroadcast2(intent);
							StatisticsSender
									.sendAsync(new UnicomStatRequest(KGCommonApplication
											.getAppContext(), 65));
						}
					});
		} catch (Throwable e) {
			DebugLog.logErrorDefault(e.toString());
		}
	}
	
}

/*
 * Builds the "消耗流量提醒" (data usage warning) dialog shown when Wi-Fi-only mode blocks online content
 * on mobile data. The three-argument constructor, which the shorter ones chain into, dismisses the
 * dialog held by the static currentDialogRef and registers its own. It then checks proxy
 * availability and the SIM to decide whether a free-data option appears, and wires the dialog
 * listener. When either free-data flag is on, row 0 opens the order flow and row 1 turns
 * Wi-Fi-only mode off; otherwise any row turns it off. Callers receive the results through the
 * TipCallback passed to setCallback.
 */
package com.zaltatro.common.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomProxyManager;
import com.zaltatro.common.business.unicom.UnicomStatRequest;
import com.zaltatro.common.business.unicom.imsi.UnicomImsiUtils;
import com.zaltatro.common.business.unicom.imsi.UnicomProxyChecker;
import com.zaltatro.common.dialog8.OptionRow;
import com.zaltatro.common.dialog8.PopDialogListener;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.settings.AppPrefs;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.statistics.trace.TraceSource;
import com.zaltatro.common.statistics.trace2.KeywordTraceEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 消耗流量提醒弹窗，联通或ChainNet用户额外显示免流量入口
 */
public class DataUsageTipDialog {

    private MessageDialog dialog;
    private Context context;
    /**
     * isFreeFlowOn is set when the proxy is available and isUnicomFlowOn when the SIM check
     * passes, never both because of the else-if. Neither is set when fxFlag is true.
     */
    private boolean isFreeFlowOn;
    private boolean isUnicomFlowOn;
    /**
     * When true, the free-data text and flags are skipped, but the display statistics of the SIM
     * branch are still sent.
     */
    private boolean fxFlag = false;

    /**
     * Defaults the close row to "关闭“仅Wi-Fi联网”" (turn off Wi-Fi-only networking).
     */
    public DataUsageTipDialog(Context context) {
        this(context, "关闭“仅Wi-Fi联网”");
    }

    public DataUsageTipDialog(Context context, String closeText) {
        this(context, closeText, false);
    }

    public DataUsageTipDialog(Context context, String closeText, boolean isFxFlag) {
        this.context = context;
        this.fxFlag = isFxFlag;

        // Closes a previous instance's dialog so only one is on screen. dismiss() may throw
        // IllegalArgumentException, which is printed and ignored so construction goes on.
        if (currentDialogRef != null) {
            MessageDialog tempDialog = currentDialogRef.get();
            if (tempDialog != null && tempDialog.isShowing())
                try {
                    tempDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            currentDialogRef = null;
        }

        this.dialog = new MessageDialog(context);
        if (currentDialogRef == null) {
            currentDialogRef = new WeakReference<MessageDialog>(dialog);
        }

        dialog.setTitle("消耗流量提醒");
        dialog.setMessage("当前为2G/3G/4G网络，继续浏览在线内容需要关闭“仅Wi-Fi联网”功能。");
        dialog.setMessageGravity(0);

        // Any error in the carrier checks is logged, and construction continues with whatever
        // flags were set before the error.
        try {
            if (UnicomProxyChecker.getInstance(KGCommonApplication.getAppContext()).isProxyAvailable()) {
                if (!this.fxFlag) {
                    dialog.setButtonText("免流量使用");
                    isFreeFlowOn = true;
                    CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(this.context, TraceSource.CHAINNET_WIFI_ONLY_TIP_SHOW));
                }
            } else if (UnicomImsiUtils.isUnicomCard() && !UnicomProxyManager.isUnicomProxyOn()) {
                StatisticsSender.sendAsync(new UnicomStatRequest(KGCommonApplication.getAppContext(), 64));
                CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(this.context, TraceSource.UNICOM_WIFI_ONLY_TIP_SHOW));
                if (callback != null) {
                    callback.onDismiss();
                }
                if (!this.fxFlag) {
                    dialog.setButtonText("免流量使用");
                    isUnicomFlowOn = true;
                }
            }
        } catch (Throwable error) {
            DebugLog.logErrorDefault(error.toString());

        }
        // The onOptionClick switch treats position 0 as the free-data row and position 1 as this
        // close row whenever a flag is on.
        dialog.setButtonText(closeText);
        dialog.setListener(new PopDialogListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onDismiss();
                }
            }

            @Override
            public void onOptionClick(OptionRow row) {
                // The raw position is passed on to onRowClick unchanged, even when the switch
                // below matches no case.
                int type = row.getPosition();
                // With a flag on, positions other than 0 or 1 do nothing here. With no flag on,
                // every row turns Wi-Fi-only mode off.
                if (isUnicomFlowOn || isFreeFlowOn)
                    switch (type) {
                        case 0: {
                            //订购流量
                            goToUnicomOrder();
                            break;
                        }
                        case 1: {
                            //关闭仅Wi-Fi联网
                            disableWifiOnlyMode();

                            break;
                        }
                    }
                else {
                    disableWifiOnlyMode();
                }
                //回调结果
                if (callback != null) {
                    callback.onRowClick(type);
                }
            }

            @Override
            public void onNegativeClick() {
                // The callback is notified and then cleared before dismiss(), so it gets no
                // further events if the dismissal reports onDismiss.
                if (callback != null) {
                    callback.onCloseClick();
                    callback = null;
                }
                dialog.dismiss();
                CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(context, TraceSource.WIFI_ONLY_TIP_CLOSE));
            }
        });


    }


    /**
     * 切换仅Wi-Fi联网模式并提示
     */
    private void disableWifiOnlyMode() {
        // Turns the stored offline flag off, then refreshes the network mode and
        // broadcasts the change to other components.
        AppPrefs.getInstance().setOfflineMode("OFFLINE_MODE", false);
        NetworkUtils.refreshNetworkMode();
        //关闭提示
        ToastUtil.showToast(context, "已关闭仅wifi联网功能，2G/3G/4G网络正常联网");
        BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action.net_mode_changed"));
        CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(context, TraceSource.WIFI_ONLY_TIP_DISABLE));
    }

    /**
     * from_chainnet is added only for isFreeFlowOn; on the isUnicomFlowOn path the extra is
     * absent. Each path then sends its own buy statistics.
     */
    private void goToUnicomOrder() {
        Intent intent = new Intent("com.zaltatro.android.action_unicom_go_to_buy");
        if (isFreeFlowOn) {//如果开启了免流量代理网络，弹框就标识为从chainnet来
            intent.putExtra("from_chainnet", true);
        }
        BroadcastHelper.sendBroadcast2(intent);
        if (isUnicomFlowOn) {
            StatisticsSender.sendAsync(new UnicomStatRequest(KGCommonApplication.getAppContext(), 65));
            CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(context, TraceSource.UNICOM_WIFI_ONLY_TIP_BUY));
        } else if (isFreeFlowOn) {
            CommonServiceUtil.postponeStatisticsTask(new KeywordTraceEvent(context, TraceSource.CHAINNET_WIFI_ONLY_TIP_BUY));
        }
    }

    public void show() {
        // The opposite of CellularTipController.show(): it returns when the registered dialog is
        // already showing, when the reference is empty or collected, or when the context is the
        // Application.
        if (currentDialogRef == null || currentDialogRef.get() == null || currentDialogRef.get().isShowing() || context instanceof Application)
            return;

        dialog.show();

    }


    /**
     * Replaces any earlier callback. Null is allowed, and the negative button clears it after use.
     */
    public void setCallback(TipCallback click) {
        this.callback = click;
    }

    private TipCallback callback;

    /**
     * onRowClick receives the raw row position, not a meaning, so a caller must use the same 0/1
     * order as onOptionClick.
     */
    public interface TipCallback {
        void onDismiss();

        void onRowClick(int rowIndex);

        void onCloseClick();
    }

    /**
     * Shared by all instances, so each new dialog can close the previous one. It is weak so it
     * does not keep a dialog or its context alive.
     */
    static WeakReference<MessageDialog> currentDialogRef = null;


}
